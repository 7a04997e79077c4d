/*
 * Runs MainActivity under Robolectric and drives the MyToast native module through a
 * ReactApplicationContext resumed on that activity, in a fixed order: toast, system model, time,
 * Bluetooth connection, two faked ID cards, then closing the reader. Module events go to a lambda
 * registered as the device event emitter, which prints them and queues their data so waitForEvents
 * can block on them. printToasts prints only the toasts shown since its last call. The Bluetooth
 * step must leave Communication.mSocket set, because every later step dereferences it.
 */
package com.fennonix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.Toast;

import com.facebook.react.ReactHost;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.dallavex.Communication;

import idreader.IdCardReader;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

// The start: runs the app under Robolectric, doing React Native's part, and calls MyToast as the JavaScript side would.
// Run it with the README's start command; it is kept out of the test run.
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * Filled by the emitter lambda below and drained only by waitForEvents.
     */
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();
    /**
     * Index of the next toast to print, so each printToasts call prints only new toasts; after one
     * toast is printed it is 1 and the next call starts there.
     */
    private int toastsPrinted = 0;

    private void printToasts() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsPrinted < toasts.size(); toastsPrinted++) {
            // The message is read through reflection from the shadow's text field.
            System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsPrinted)), "text"));
        }
    }

    private void waitForEvents(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            // The polled value is discarded, so a missing event costs up to ten seconds each but
            // never fails the run.
            events.poll(10, TimeUnit.SECONDS);
        }
    }

    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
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
                (name, data) -> {
                    System.out.println("event " + name + ": " + data);
                    events.add(data);
                });
        // The cast throws ClassCastException if the module found under that name is not a
        // MyToastModule.
        MyToastModule myToast = (MyToastModule) ReactHost.findModule(app, context, "MyToast");
        System.out.println("native module: " + myToast.getName());

        myToast.show();
        printToasts();
        myToast.getSystemModel(args -> System.out.println("getSystemModel callback: " + args[0]));
        myToast.getTime();
        waitForEvents(1);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        // LinkedHashSet keeps insertion order, so the bonded devices iterate in the order they
        // were added.
        Set<BluetoothDevice> paired = new LinkedHashSet<>();
        paired.add(device("00:11:22:33:44:01", "SYN-IDREADER"));
        paired.add(device("00:11:22:33:44:02", "Headset"));
        shadowOf(adapter).setBondedDevices(paired);
        myToast.getBluetoothAdapter();
        printToasts();
        // Throws NullPointerException if getBluetoothAdapter left mSocket null.
        System.out.println("connected to: " + Communication.mSocket.getRemoteDevice().getName());

        IdCardReader reader = IdCardReader.attach(Communication.mSocket, new byte[16]);
        reader.lay(IdCardReader.cardText(0, "张三", 30, "1", 32, "01", 36, "19900101", 52, "北京市东城区",
                122, "110101199001011234", 158, "北京市公安局", 188, "20200101", 204, "长期"),
                new byte[1024], new byte[1024], new byte[70]);
        // The second card passes null where the first passed a 1024-byte buffer.
        reader.lay(IdCardReader.cardText(0, "SMITH JOHN", 120, "2", 122, "USA310000190101", 152, "USA",
                158, "史密斯", 188, "20200101", 204, "20300101", 220, "19900101", 240, "1500", 248, "I"),
                new byte[1024], null, new byte[70]);
        myToast.startActivityFromJS();
        printToasts();
        // The count of two matches the two cards laid above.
        waitForEvents(2);
        myToast.destoryReadCard();
        System.out.println("reader connection closed: " + !Communication.mSocket.isConnected());
    }
}
