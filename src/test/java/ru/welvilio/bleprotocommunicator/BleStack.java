package ru.welvilio.bleprotocommunicator;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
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
 * The BLE stack as the app's ComponentBLE builds and activates it (same UUIDs, request code, ping
 * period and time-out, on a bus made like App.kt's welvilioBus), a phone with Bluetooth LE, and the
 * stand-in camera near it. Once the app's core is in the build, this is where ComponentBLE takes
 * over.
 */
public class BleStack extends ExternalResource implements ISubscriber
{
    static final UUID BLE_UUID_SERVICE = UUID.fromString("bf5f9c15-c734-4e0f-964d-52679d4bc440");
    static final UUID BLE_UUID_FC = UUID.fromString("bf5f9c15-c734-4e0f-964d-52679d4bc442");
    static final UUID BLE_UUID_RXTX = UUID.fromString("bf5f9c15-c734-4e0f-964d-52679d4bc441");
    public static final List<UUID> BLE_UUID_FIND = List.of(UUID.fromString("7219c731-ea49-4938-882d-b2ed1c11a70b"),
            UUID.fromString("16916abb-f6c0-4a82-ed4e-481d439c8102"));
    public static final int BLE_REQUEST_ENABLE_BT_RESULT_CODE = 1;

    private static final List<Class<? extends IBusMessage>> HEARD = List.of(
            BleResponseScanStarted.class, BleEventScanFoundDevice.class, BleEventScanCompleted.class,
            BleResponseConnectTry.class, BleEventConnectSuccess.class, BleEventReadyToCommunicate.class,
            BleEventDisconnectHappens.class, BleEventTimeoutHappens.class,
            BleEventSuccessSendData.class, BleEventReceivedData.class,
            GetCameraInfoResponse.class, SetTimeResponse.class, WiFiConfigGetResponse.class,
            WiFiConfigSetResponse.class, SetLocalCredentialsResponse.class,
            GetLocalCredentialsResponse.class, SetCloudCredentialsResponse.class,
            MsgSLLMessageFromCameraReceived.class);

    public Application app;
    public MessageBus welvilioBus;
    public BleProtoCommunicator bleProtoCommunicator;
    public Activity activity;
    public BleCamera camera;
    private final ExecutorService listener = Executors.newSingleThreadExecutor();
    private final Map<Class<?>, BlockingQueue<IBusMessage>> heard = new ConcurrentHashMap<>();

    @Override
    protected void before()
    {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        phone(true, true);
        camera = new BleCamera(app);
        camera.switchOn();
        welvilioBus = new MessageBus(Executors.newSingleThreadExecutor());
        bleProtoCommunicator = new BleProtoCommunicator(welvilioBus, app, BLE_REQUEST_ENABLE_BT_RESULT_CODE,
                BLE_UUID_SERVICE, BLE_UUID_RXTX, BLE_UUID_FC, 7000, 23000);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (Class<? extends IBusMessage> type : HEARD)
        {
            welvilioBus.subscribe(this, type, listener);
        }
    }

    @Override
    protected void after()
    {
        bleProtoCommunicator.deactivate();
        camera.switchOff();
        listener.shutdownNow();
    }

    /** Switches the phone's Bluetooth and location (GPS) on or off. */
    public void phone(boolean bluetoothOn, boolean locationOn)
    {
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(bluetoothOn);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, locationOn);
    }

    public boolean activate()
    {
        return bleProtoCommunicator.activate(activity);
    }

    public void send(IBusMessage message)
    {
        welvilioBus.send(message);
    }

    /** The next message of that class on the bus, waited for up to 10 s. */
    public <T extends IBusMessage> T next(Class<T> type) throws InterruptedException
    {
        IBusMessage message = queue(type).poll(10, TimeUnit.SECONDS);
        assertNotNull(type.getSimpleName() + " expected", message);
        return type.cast(message);
    }

    /** Activates the stack, scans, connects to the camera and waits until the link is ready. */
    public BluetoothDevice connect() throws InterruptedException
    {
        activate();
        send(new BleCmdStartScan(10000));
        send(new BleCmdConnect(next(BleEventScanFoundDevice.class).descriptor.deviceAddress));
        return next(BleEventReadyToCommunicate.class).device;
    }

    /**
     * Moves Robolectric's clock on. The stack reads it in tests that instrument ru.welvilio; its
     * timers check it every 100 ms of real time.
     */
    public static void passes(Duration duration)
    {
        ShadowSystemClock.advanceBy(duration);
    }

    @Override
    public void onNewMessage(IBusMessage message)
    {
        queue(message.getClass()).add(message);
    }

    private BlockingQueue<IBusMessage> queue(Class<?> type)
    {
        return heard.computeIfAbsent(type, key -> new LinkedBlockingQueue<>());
    }
}
