package com.fennonix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.Toast;

import com.facebook.react.ReactHost;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

// The start: runs the app under Robolectric, doing React Native's part, and calls MyToast as the JavaScript side would.
// Run it with the README's start command; it is kept out of the test run.
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    private int toastsPrinted = 0;

    private void printToasts() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsPrinted < toasts.size(); toastsPrinted++) {
            System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsPrinted)), "text"));
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println("MainActivity hosts the JS component: " + activity.getMainComponentName());

        ReactApplicationContext context = new ReactApplicationContext(app);
        context.onHostResume(activity);
        context.setJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (name, data) -> System.out.println("event " + name + ": " + data));
        MyToastModule myToast = (MyToastModule) ReactHost.findModule(app, context, "MyToast");
        System.out.println("native module: " + myToast.getName());

        myToast.show();
        printToasts();
        myToast.getSystemModel(args -> System.out.println("getSystemModel callback: " + args[0]));
        myToast.getTime();
        Thread.sleep(500);
    }
}
