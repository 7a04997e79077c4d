package com.fennonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.facebook.react.ReactHost;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyToastModuleTest {

    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<Object> callbacks = new LinkedBlockingQueue<>();
    private MyToastModule module;

    @Before
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        ReactApplicationContext context = new ReactApplicationContext(app);
        context.setJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (name, data) -> events.add(name + ":" + ((WritableMap) data).getString("key")));
        module = (MyToastModule) ReactHost.findModule(app, context, "MyToast");
    }

    private String nextEvent() throws InterruptedException {
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void appRegistersMyToastAndHostsFennonix() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertEquals("MyToast", module.getName());
        assertEquals("fennonix", Robolectric.setupActivity(MainActivity.class).getMainComponentName());
    }

    @Test
    public void showToasts() {
        module.show();
        assertEquals("I am zhangsan", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getSystemModelHandsModelToCallback() throws InterruptedException {
        module.getSystemModel(args -> callbacks.add(args[0]));
        assertEquals(Build.MODEL, callbacks.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void getTimeEmitsEvent() throws InterruptedException {
        module.getTime();
        assertEquals("EventName:qweqweq", nextEvent());
    }
}
