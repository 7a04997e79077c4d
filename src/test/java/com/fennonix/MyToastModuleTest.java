/*
 * Robolectric tests of the MyToast React module as the app builds it. start finds the module
 * through MainApplication's host and routes emitted events into a queue, and pair sets the
 * Bluetooth adapter's state and bonded devices. The tests check toasts, the model callback,
 * events, reader choice by device name and the request to enable Bluetooth. They also check the
 * card-reading loop, which must stop on destoryReadCard.
 */
package com.fennonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;

import com.facebook.react.ReactHost;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.dallavex.Communication;
import com.dallavex.ShellTest;

import idreader.IdCardReader;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyToastModuleTest {

    /**
     * Filled by the emitter set in start with one "eventName:key" string per event.
     */
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<Object> callbacks = new LinkedBlockingQueue<>();
    private ReactApplicationContext context;
    private MyToastModule module;

    @Before
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        context = new ReactApplicationContext(app);
        context.setJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (name, data) -> events.add(name + ":" + ((WritableMap) data).getString("key")));
        // Goes through MainApplication's ReactNativeHost and MyToastPackage, so a module missing
        // from the package list leaves this null.
        module = (MyToastModule) ReactHost.findModule(app, context, "MyToast");
    }

    private static void pair(boolean on, String... names) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(on);
        shadowOf(adapter).setState(on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
        Set<BluetoothDevice> devices = new LinkedHashSet<>();
        for (int i = 0; i < names.length; i++) {
            // Addresses end in the device's index, so the second name gets 00:11:22:33:44:01; only
            // single digits fit, which limits a call to ten names.
            BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:0" + i);
            shadowOf(device).setName(names[i]);
            devices.add(device);
        }
        shadowOf(adapter).setBondedDevices(devices);
    }

    private String nextEvent() throws InterruptedException {
        // Waits up to ten seconds for events from the reading loop; on timeout it returns null and
        // the assertion fails instead of hanging.
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void appRegistersMyToastAndHostsFennonix() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertEquals("MyToast", module.getName());
        // The activity's component name must match the JS app name "fennonix".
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

    @Test
    public void getBluetoothAdapterToastsDevicesAndConnectsReaderByName() {
        for (String reader : new String[] {"SYN-A1", "ss-200", "PSB-3", "0123456789AB"}) {
            // Rebuilds the context and module so that each round starts from a newly built module.
            start();
            pair(true, "Headset", reader);
            module.getBluetoothAdapter();
            assertTrue(ShadowToast.showedToast("Headset====00:11:22:33:44:00"));
            assertTrue(ShadowToast.showedToast(reader + "====00:11:22:33:44:01"));
            // Each of these four names must be chosen over the headset listed first.
            assertEquals(reader, Communication.mSocket.getRemoteDevice().getName());
        }
        start();
        // A device with no name sits between the others; it must be passed over without error and
        // SYN-A1 at index 2 chosen.
        pair(true, "TV", null, "SYN-A1");
        module.getBluetoothAdapter();
        assertEquals("SYN-A1", Communication.mSocket.getRemoteDevice().getName());
    }

    @Test
    public void getBluetoothAdapterAsksToEnableBluetoothWhenOff() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Resuming the host makes this the module's current activity, which it uses to start the
        // enable request with code 2.
        context.onHostResume(activity);
        pair(false);
        module.getBluetoothAdapter();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(2, request.requestCode);
    }

    @Test
    public void startActivityFromJSReadsEachCardUntilDestroyed() throws Exception {
        pair(true, "Headset", "SYN-A1");
        module.getBluetoothAdapter();
        IdCardReader reader = IdCardReader.attach(Communication.mSocket, new byte[16]);
        reader.lay(ShellTest.RESIDENT, new byte[1024], new byte[1024], new byte[70]);
        reader.lay(ShellTest.FOREIGNER, new byte[1024], null, new byte[70]);
        // A card with no text is refused by the reader, so the module must emit the error event
        // after the two ID numbers.
        reader.lay(null, null, null, null);
        module.startActivityFromJS();
        assertEquals("EventName:110101199001011234", nextEvent());
        assertEquals("EventName:USA310000190101", nextEvent());
        assertEquals("EventName:readCard error", nextEvent());
        // Stopping must close the socket, which ends the reader thread's blocking read; join waits
        // up to two seconds for that.
        module.destoryReadCard();
        reader.join(2000);
        assertFalse(reader.isAlive());
        assertFalse(Communication.mSocket.isConnected());

        module.startActivityFromJS();
        // The first reader thread ended with its closed socket, so a new reader is attached to the
        // socket opened by the restart.
        reader = IdCardReader.attach(Communication.mSocket, new byte[16]);
        reader.lay(ShellTest.RESIDENT, new byte[1024], null, new byte[70]);
        assertEquals("EventName:110101199001011234", nextEvent());
        module.destoryReadCard();
    }

    @Test
    public void startActivityFromJSWithoutReaderToasts() {
        // None of the paired names is one the module connects to, so starting the loop only shows
        // its connection-failure toast.
        pair(true, "Headset", "123456789");
        module.getBluetoothAdapter();
        module.startActivityFromJS();
        assertEquals("与机具建立连接失败，请检查蓝牙配置", ShadowToast.getTextOfLatestToast());
    }
}
