/*
 * Simulates the camera's side of the app's Bluetooth LE link through Robolectric's shadows.
 * switchOn() hooks the camera into connectGatt on the shadow device. Every 100 ms, on a single
 * scheduled thread, it hands a scan result built from hand-made advertising bytes to each scan
 * callback of the phone's scanner. On connection, onConnect gives the GATT shadow a service with
 * RxTx and, unless withoutFc() was called, FC, and wraps the phone's callback so that written
 * values are copied onto that thread. There onWrite collects a request in RxTx chunks up to the
 * length its TX command announced, parses it at END and queues any reply. The reply goes out in
 * 20-byte notifications as the phone reports with RX how much it has. Link state is changed only
 * on that thread; the stored settings and the requests queue are what its getters return to tests.
 */
package stubs.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowBluetoothGatt;

import ru.welvilio.cameraclient.proto.Cloudcamera;
import ru.welvilio.cameraclient.proto.camera.Core;
import ru.welvilio.cameraclient.proto.camera.Error.ErrorCode;
import ru.welvilio.cameraclient.proto.camera.connectivity.Wifi;
import ru.welvilio.cameraclient.proto.camera.general.Platform;
import ru.welvilio.cameraclient.proto.camera.general.Time;

/**
 * A stand-in for a device: the IP camera that the app sets up over Bluetooth LE. It is no camera,
 * only what lets the app's own BLE code run under Robolectric, through its Bluetooth shadows: it
 * advertises one of the service UUIDs the app looks for, accepts the GATT connection, speaks the
 * FC / RxTx framing (FC commands RDY 0, TX 1 + u16, RX 2 + u16, END 3, ERR 4; data on RxTx) and
 * answers each request from its own state, so that a value set is the value read later.
 */
public class BleCamera
{
    public static final UUID ADVERTISED_SERVICE = UUID.fromString("7219c731-ea49-4938-882d-b2ed1c11a70b");
    public static final UUID SERVICE = UUID.fromString("bf5f9c15-c734-4e0f-964d-52679d4bc440");
    public static final UUID RXTX = UUID.fromString("bf5f9c15-c734-4e0f-964d-52679d4bc441");
    public static final UUID FC = UUID.fromString("bf5f9c15-c734-4e0f-964d-52679d4bc442");
    private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final byte RDY = 0;
    private static final byte TX = 1;
    private static final byte RX = 2;
    private static final byte END = 3;
    private static final byte ERR = 4;
    /** The payload of one notification at the default ATT MTU of 23 bytes. */
    private static final int NOTIFICATION_BYTES = 20;
    private static final long ADVERTISING_PERIOD_MS = 100;

    public final String address = "02:00:00:00:00:01";
    public final String name = "Camera";
    private final String wifiMac = "02:00:00:00:00:02";

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    /** The camera's own thread: every write, notification and state change happens on it. */
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor();
    private final ScanResult advertisement;
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private volatile boolean answering = true;
    private volatile boolean offersFc = true;

    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private ByteArrayOutputStream incoming;
    private int incomingLength;
    private byte[] outgoing;
    private final ArrayDeque<byte[]> replies = new ArrayDeque<>();

    private volatile long clockSeconds;
    private String wifiSsid = "";
    private String wifiPass = "";
    private Wifi.Setup.Security wifiSecurity = Wifi.Setup.Security.NO_SECURITY;
    private String login = "admin";
    private String password = "admin";
    private volatile String cloudKey;
    private volatile String cloudSecret;
    private volatile List<String> wsUrls = List.of();
    private volatile List<String> restUrls = List.of();

    /**
     * @param context gives the phone's Bluetooth adapter, through which the camera is seen
     */
    public BleCamera(Context context)
    {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(address);
        advertisement = new ScanResult(device, ScanRecord.parseFromBytes(advertisingData()), -60, 0);
    }

    /** Starts advertising and accepting connections. */
    public void switchOn()
    {
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
        radio.scheduleAtFixedRate(this::advertise, 0, ADVERTISING_PERIOD_MS, TimeUnit.MILLISECONDS);
    }

    public void switchOff()
    {
        radio.shutdownNow();
    }

    /** The camera hangs: it keeps the link and takes requests in, but answers none of them. */
    public void stopAnswering()
    {
        answering = false;
    }

    /** The camera's service lacks the FC characteristic, as with other firmware. */
    public void withoutFc()
    {
        offersFc = false;
    }

    /** The type URL of every request received, in order. */
    public BlockingQueue<String> requests()
    {
        return requests;
    }

    public long clockSeconds()
    {
        return clockSeconds;
    }

    public String cloudKey()
    {
        return cloudKey;
    }

    public String cloudSecret()
    {
        return cloudSecret;
    }

    public List<String> wsUrls()
    {
        return wsUrls;
    }

    public List<String> restUrls()
    {
        return restUrls;
    }

    /** Flags, the complete list of 128-bit service UUIDs (little-endian) and the complete name. */
    private byte[] advertisingData()
    {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer uuid = ByteBuffer.allocate(16)
                .putLong(ADVERTISED_SERVICE.getMostSignificantBits())
                .putLong(ADVERTISED_SERVICE.getLeastSignificantBits());
        ByteBuffer data = ByteBuffer.allocate(3 + 18 + 2 + nameBytes.length);
        data.put(new byte[]{2, 0x01, 0x06});
        data.put((byte) 17).put((byte) 0x07);
        for (int i = 15; i >= 0; i--)
        {
            data.put(uuid.get(i));
        }
        data.put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes);
        return data.array();
    }

    /** Every running scan of the phone sees the advertisement, as often as it is sent. */
    private void advertise()
    {
        try
        {
            for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())
            {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
            }
        }
        catch (RuntimeException bluetoothOffOrScansChanging)
        {
            // Not heard this time; the next advertisement follows.
        }
    }

    /** Called inside the phone's connectGatt: the camera offers its service and accepts. */
    private void onConnect(BluetoothGatt newGatt)
    {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : offersFc ? new UUID[]{RXTX, FC} : new UUID[]{RXTX})
        {
            BluetoothGattCharacteristic characteristic = characteristic(uuid);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
            shadow.allowCharacteristicNotification(characteristic);
        }
        shadow.addDiscoverableService(service);
        BluetoothGattCallback phoneCallback = shadow.getGattCallback();
        shadow.setGattCallback(new Air(phoneCallback));
        radio.execute(() -> {
            dropLink();
            gatt = newGatt;
            phone = phoneCallback;
            shadow.notifyConnection(address);
        });
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid)
    {
        return new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    private void dropLink()
    {
        gatt = null;
        phone = null;
        incoming = null;
        outgoing = null;
        replies.clear();
    }

    /**
     * What goes over the air between the phone's GATT client and the camera: the phone's writes
     * reach the camera, everything else is passed on to the phone's callback.
     */
    private class Air extends BluetoothGattCallback
    {
        private final BluetoothGattCallback phoneCallback;

        Air(BluetoothGattCallback phoneCallback)
        {
            this.phoneCallback = phoneCallback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt changed, int status, int newState)
        {
            if (newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                radio.execute(() -> {
                    if (gatt == changed)
                    {
                        dropLink();
                    }
                });
            }
            phoneCallback.onConnectionStateChange(changed, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt discovered, int status)
        {
            phoneCallback.onServicesDiscovered(discovered, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt written, BluetoothGattCharacteristic characteristic, int status)
        {
            UUID uuid = characteristic.getUuid();
            byte[] value = characteristic.getValue().clone();
            radio.execute(() -> {
                if (gatt == written)
                {
                    onWrite(uuid, value);
                }
            });
            phoneCallback.onCharacteristicWrite(written, characteristic, status);
        }
    }

    private void onWrite(UUID uuid, byte[] value)
    {
        if (uuid.equals(RXTX))
        {
            if (incoming != null && incoming.size() + value.length <= incomingLength)
            {
                incoming.write(value, 0, value.length);
                notifyPhone(FC, sized(RX, incoming.size()));
            }
            return;
        }
        if (value.length == 0)
        {
            return;
        }
        switch (value[0])
        {
            case TX:
                // While the camera is sending, the phone yields and receives first.
                if (outgoing == null && value.length >= 3)
                {
                    incomingLength = ByteBuffer.wrap(value, 1, 2).getShort() & 0xFFFF;
                    incoming = new ByteArrayOutputStream();
                    notifyPhone(FC, sized(RX, 0));
                }
                break;
            case END:
                if (incoming != null && incoming.size() == incomingLength)
                {
                    answer(incoming.toByteArray());
                }
                incoming = null;
                sendNextReply();
                break;
            case RX:
                if (outgoing != null && value.length >= 3)
                {
                    int received = ByteBuffer.wrap(value, 1, 2).getShort() & 0xFFFF;
                    if (received >= outgoing.length)
                    {
                        outgoing = null;
                        notifyPhone(FC, new byte[]{END});
                    }
                    else
                    {
                        notifyPhone(RXTX, Arrays.copyOfRange(outgoing, received, Math.min(received + NOTIFICATION_BYTES, outgoing.length)));
                    }
                }
                break;
            case RDY:
                sendNextReply();
                break;
            case ERR:
                // The phone dropped the frame under way.
                incoming = null;
                outgoing = null;
                break;
            default:
                break;
        }
    }

    private void sendNextReply()
    {
        if (incoming == null && outgoing == null && !replies.isEmpty())
        {
            outgoing = replies.poll();
            notifyPhone(FC, sized(TX, outgoing.length));
        }
    }

    private static byte[] sized(byte command, int count)
    {
        return ByteBuffer.allocate(3).put(command).putShort((short) count).array();
    }

    private void notifyPhone(UUID uuid, byte[] value)
    {
        BluetoothGattCharacteristic characteristic = characteristic(uuid);
        characteristic.setValue(value);
        phone.onCharacteristicChanged(gatt, characteristic);
    }

    /** A frame is a Camera.Message; the reply carries the request's message id back. */
    private void answer(byte[] frame)
    {
        try
        {
            Core.Message request = Core.Message.parseFrom(frame);
            requests.add(request.getTypeUrl());
            Message response = answering ? respond(request.getTypeUrl(), request.getData()) : null;
            if (response != null)
            {
                replies.add(Core.Message.newBuilder()
                        .setTypeUrl(response.getDescriptorForType().getFullName())
                        .setData(response.toByteString())
                        .setMessageId(request.getMessageId())
                        .setDestinationId(0)
                        .build().toByteArray());
            }
        }
        catch (InvalidProtocolBufferException unreadable)
        {
            // Not a message: no answer.
        }
    }

    private Message respond(String typeUrl, ByteString data) throws InvalidProtocolBufferException
    {
        switch (typeUrl)
        {
            case "Camera.Ping":
                return Core.Ping.Response.newBuilder().setRet(ErrorCode.STATUS_SUCCESS).build();
            case "Camera.General.Platform.GetCameraInfo":
                return Platform.GetCameraInfo.Response.newBuilder()
                        .setRet(ErrorCode.STATUS_SUCCESS)
                        .setFwVersion("1.4.2")
                        .setHwVersion("B")
                        .setProtocolVersionMajor(1)
                        .setProtocolVersionMinor(0)
                        .setSerialNo(address.replace(":", ""))
                        .setMacWifi(wifiMac)
                        .build();
            case "Camera.General.Time.SetTime":
            {
                Time.SetTime setTime = Time.SetTime.parseFrom(data);
                if (setTime.hasTimestamp())
                {
                    clockSeconds = setTime.getTimestamp();
                }
                return Time.SetTime.Response.newBuilder().setRet(valid(setTime.hasTimestamp())).build();
            }
            case "CloudCamera.GetWifiState":
                return Cloudcamera.GetWifiState.Response.newBuilder()
                        .setRet(ErrorCode.STATUS_SUCCESS)
                        .setWifiStatus(Cloudcamera.WifiStatus.newBuilder().setSsid(wifiSsid).setSecurity(wifiSecurity))
                        .build();
            case "Camera.Connectivity.Wifi.Setup":
            {
                Wifi.Setup setup = Wifi.Setup.parseFrom(data);
                if (setup.hasSsid())
                {
                    wifiSsid = setup.getSsid();
                    wifiPass = setup.getPass();
                    wifiSecurity = setup.hasSec() ? setup.getSec() : Wifi.Setup.Security.NO_SECURITY;
                }
                return Wifi.Setup.Response.newBuilder().setRet(valid(setup.hasSsid())).build();
            }
            case "CloudCamera.SetLocalCredentials":
            {
                Cloudcamera.SetLocalCredentials credentials = Cloudcamera.SetLocalCredentials.parseFrom(data);
                boolean valid = credentials.hasLogin() && credentials.hasPassword();
                if (valid)
                {
                    login = credentials.getLogin();
                    password = credentials.getPassword();
                }
                return Cloudcamera.SetLocalCredentials.Response.newBuilder().setRet(valid(valid)).build();
            }
            case "CloudCamera.GetLocalCredentials":
                return Cloudcamera.GetLocalCredentials.Response.newBuilder()
                        .setRet(ErrorCode.STATUS_SUCCESS)
                        .setLogin(login)
                        .build();
            case "CloudCamera.SetCloudCredentials":
            {
                Cloudcamera.SetCloudCredentials credentials = Cloudcamera.SetCloudCredentials.parseFrom(data);
                boolean valid = credentials.hasCameraKey() && credentials.hasCameraSecret();
                if (valid)
                {
                    cloudKey = credentials.getCameraKey();
                    cloudSecret = credentials.getCameraSecret();
                    wsUrls = List.copyOf(credentials.getWsUrlList());
                    restUrls = List.copyOf(credentials.getRestUrlList());
                }
                return Cloudcamera.SetCloudCredentials.Response.newBuilder().setRet(valid(valid)).build();
            }
            default:
                // Replies (the phone's answers to pings) and unknown requests get no answer.
                return null;
        }
    }

    private static ErrorCode valid(boolean valid)
    {
        return valid ? ErrorCode.STATUS_SUCCESS : ErrorCode.STATUS_INVALID_VALUE;
    }
}
