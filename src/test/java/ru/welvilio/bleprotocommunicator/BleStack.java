/*
 * Sets up, for each Robolectric test that uses it as a JUnit rule, the app's BLE stack against a
 * simulated camera, and records what the stack says on the message bus. before() prepares the
 * phone (BLE feature, location permissions, Bluetooth and GPS on), switches the camera on, and
 * then subscribes to every class in HEARD. Each message heard is appended to a queue for its exact
 * class, and next() takes from that queue, waiting if it is empty. Tests drive the stack with
 * activate(), send() and connect(), and move Robolectric's clock with passes(); after() switches
 * the camera off and stops delivery.
 */
package ru.welvilio.bleprotocommunicator;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import com.galvinix.gateway.suricataCore.App;
import com.galvinix.gateway.suricataCore.events.DataType;
import com.galvinix.gateway.suricataCore.events.EventRequestData;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import ru.welvilio.blecommunicator.messages.input.BleEventReceivedData;
import ru.welvilio.blecommunicator.messages.internal.BleCmdConnect;
import ru.welvilio.blecommunicator.messages.internal.BleCmdStartScan;
import ru.welvilio.blecommunicator.messages.internal.BleEventConnectSuccess;
import ru.welvilio.blecommunicator.messages.internal.BleEventDisconnectHappens;
import ru.welvilio.blecommunicator.messages.internal.BleEventReadyToCommunicate;
import ru.welvilio.blecommunicator.messages.internal.BleEventScanCompleted;
import ru.welvilio.blecommunicator.messages.internal.BleEventScanFoundDevice;
import ru.welvilio.blecommunicator.messages.internal.BleEventTimeoutHappens;
import ru.welvilio.blecommunicator.messages.internal.BleResponseConnectTry;
import ru.welvilio.blecommunicator.messages.internal.BleResponseScanStarted;
import ru.welvilio.blecommunicator.messages.output.BleEventSuccessSendData;
import ru.welvilio.bleprotocommunicator.messages.input.GetCameraInfoResponse;
import ru.welvilio.bleprotocommunicator.messages.input.GetLocalCredentialsResponse;
import ru.welvilio.bleprotocommunicator.messages.input.SetCloudCredentialsResponse;
import ru.welvilio.bleprotocommunicator.messages.input.SetLocalCredentialsResponse;
import ru.welvilio.bleprotocommunicator.messages.input.SetTimeResponse;
import ru.welvilio.bleprotocommunicator.messages.input.WiFiConfigGetResponse;
import ru.welvilio.bleprotocommunicator.messages.input.WiFiConfigSetResponse;
import ru.welvilio.bleprotocommunicator.messages.internal.MsgSLLMessageFromCameraReceived;
import ru.welvilio.utils.messager.IBusMessage;
import ru.welvilio.utils.messager.ISubscriber;
import ru.welvilio.utils.messager.MessageBus;
import stubs.devices.BleCamera;

/**
 * The BLE stack as the app's ComponentBLE builds and activates it, on the app's welvilioBus, a
 * phone with Bluetooth LE, and the stand-in camera near it.
 */
public class BleStack extends ExternalResource implements ISubscriber
{
    /**
     * Only these classes are subscribed to; a message of any other class never reaches a queue, so
     * next() for it fails after its 10 s wait.
     */
    private static final List<Class<? extends IBusMessage>> HEARD = List.of(
            BleResponseScanStarted.class, BleEventScanFoundDevice.class, BleEventScanCompleted.class,
            BleResponseConnectTry.class, BleEventConnectSuccess.class, BleEventReadyToCommunicate.class,
            BleEventDisconnectHappens.class, BleEventTimeoutHappens.class,
            BleEventSuccessSendData.class, BleEventReceivedData.class,
            GetCameraInfoResponse.class, SetTimeResponse.class, WiFiConfigGetResponse.class,
            WiFiConfigSetResponse.class, SetLocalCredentialsResponse.class,
            GetLocalCredentialsResponse.class, SetCloudCredentialsResponse.class,
            MsgSLLMessageFromCameraReceived.class);

    public App app;
    public MessageBus welvilioBus;
    public Activity activity;
    public BleCamera camera;
    private final ExecutorService listener = Executors.newSingleThreadExecutor();
    /**
     * One FIFO queue per exact message class, filled by onNewMessage as the bus delivers and
     * drained by next() on the test thread, hence the concurrent map and blocking queues.
     */
    private final Map<Class<?>, BlockingQueue<IBusMessage>> heard = new ConcurrentHashMap<>();

    @Override
    protected void before()
    {
        app = (App) RuntimeEnvironment.getApplication();
        // These are in place before the camera exists and before any test activates the stack.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        phone(true, true);
        // Created only after Bluetooth is on; switchOn starts its advertising, which every running
        // scan then sees.
        camera = new BleCamera(app);
        camera.switchOn();
        welvilioBus = app.getWelvilioBus();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Subscribing last means everything above is ready before any message is queued; each
        // class is handed the single listener executor.
        for (Class<? extends IBusMessage> type : HEARD)
        {
            welvilioBus.subscribe(this, type, listener);
        }
    }

    @Override
    protected void after()
    {
        camera.switchOff();
        // Stops the listener thread; tasks still waiting on it are not run.
        listener.shutdownNow();
    }

    /** Switches the phone's Bluetooth and location (GPS) on or off. */
    public void phone(boolean bluetoothOn, boolean locationOn)
    {
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(bluetoothOn);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, locationOn);
    }

    /** Asks for the BLE cameras as the app's screen does: ComponentBLE activates the stack. */
    public void activate()
    {
        // Posted on the app's event bus as the app's screen does; idling the main looper then runs
        // the work this post queued on the main thread before activate returns.
        app.getEventBus().post(new EventRequestData(DataType.BleIpCameras, null, null, true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void send(IBusMessage message)
    {
        welvilioBus.send(message);
    }

    /** The next message of that class on the bus, waited for up to 10 s. */
    public <T extends IBusMessage> T next(Class<T> type) throws InterruptedException
    {
        // Takes the oldest unread message of exactly that class, so earlier ones no test took come
        // first. A null after 10 s fails the test with, for example, "BleEventReadyToCommunicate
        // expected".
        IBusMessage message = queue(type).poll(10, TimeUnit.SECONDS);
        assertNotNull(type.getSimpleName() + " expected", message);
        return type.cast(message);
    }

    /** Activates the stack, scans, connects to the camera and waits until the link is ready. */
    public BluetoothDevice connect() throws InterruptedException
    {
        activate();
        send(new BleCmdStartScan(10000));
        // Connects to the address of the first device found; the BleResponseScanStarted and any
        // later found-device messages stay queued for the test.
        send(new BleCmdConnect(next(BleEventScanFoundDevice.class).descriptor.deviceAddress));
        return next(BleEventReadyToCommunicate.class).device;
    }

    /**
     * Moves Robolectric's clock on. The stack reads it in tests that instrument ru.welvilio; its
     * timers check it every 100 ms of real time.
     */
    public static void passes(Duration duration)
    {
        // Returns at once; per the comment above, a timer that is now due acts at its next check,
        // up to 100 ms of real time later.
        ShadowSystemClock.advanceBy(duration);
    }

    @Override
    public void onNewMessage(IBusMessage message)
    {
        // Keyed by the runtime class, so next() must ask for exactly that class; a subclass would
        // sit in a queue of its own.
        queue(message.getClass()).add(message);
    }

    private BlockingQueue<IBusMessage> queue(Class<?> type)
    {
        // computeIfAbsent gives the test thread and the delivering thread the same queue whichever
        // asks first, so a message that arrives before next() is called is not lost.
        return heard.computeIfAbsent(type, key -> new LinkedBlockingQueue<>());
    }
}
