/*
 * A stand-in for a device: the Wi-Fi IP camera that the app sets up over the IThink protocol. It is
 * no camera, only what lets the app's own IThink code run: a UDP server on 127.0.0.1 that reads each
 * request as the app frames it (AES/ECB with PKCS5 padding under the key the app and its cameras
 * share, a JSON {"cmd", "data"}), answers "discover", "listwifi" and "bindDevice" from its own state
 * in the same framing, and ignores what it can't decrypt. Its access point is `ssid`.
 *
 * The setting: start() sets the system property "gateway.ithink" to "127.0.0.1:PORT", which the
 * app reads where the cameras' broadcast address and port are defined. Tests: IThinkCamera.start()
 * before the Application is created, reset() for its factory state.
 */
package stubs.devices;

import com.galvinix.gateway.suricataCore.components.ComponentIThinkProtocol;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class IThinkCamera
{
    public static final String SETTING = "gateway.ithink";

    private static IThinkCamera running;

    public final String deviceId = "CAMDEV0002";
    /** The camera's own access point, open, named after its device id. */
    public final String ssid = "MAGPIE_" + deviceId;
    /** The networks the camera sees around it. */
    public final List<String> networksInSight = List.of("HomeNet", "Neighbours");

    private final DatagramSocket socket;
    private String key;
    private String wifiSsid;
    private String wifiPassword;
    private JsonObject cloudKeys;

    private IThinkCamera() throws Exception
    {
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        reset();
        Thread thread = new Thread(this::serve, "ithink-camera");
        thread.setDaemon(true);
        thread.start();
    }

    /** Starts the camera once per class loader on a free port, sets the setting, and returns it. */
    public static synchronized IThinkCamera start()
    {
        if (running == null)
        {
            try
            {
                running = new IThinkCamera();
            }
            catch (Exception e)
            {
                throw new IllegalStateException("IThink camera stand-in could not start", e);
            }
        }
        System.setProperty(SETTING, "127.0.0.1:" + running.socket.getLocalPort());
        return running;
    }

    /** Back to the factory state: the shared key, no home Wi-Fi, no cloud keys. */
    public synchronized void reset()
    {
        key = ComponentIThinkProtocol.AES_KEY;
        wifiSsid = null;
        wifiPassword = null;
        cloudKeys = null;
    }

    /** A camera of another make: it holds another key, so it can read none of the app's requests. */
    public synchronized void keyedWith(String otherKey)
    {
        key = otherKey;
    }

    public synchronized String wifiSsid()
    {
        return wifiSsid;
    }

    public synchronized String wifiPassword()
    {
        return wifiPassword;
    }

    public synchronized JsonObject cloudKeys()
    {
        return cloudKeys;
    }

    private void serve()
    {
        byte[] buffer = new byte[4096];
        while (true)
        {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try
            {
                socket.receive(packet);
                byte[] answer = answer(packet.getData(), packet.getLength());
                if (answer != null) socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            }
            catch (Exception e)
            {
                if (socket.isClosed()) return;
            }
        }
    }

    private synchronized byte[] answer(byte[] data, int length) throws Exception
    {
        JsonObject request;
        try
        {
            request = JsonParser.parseString(new String(cipher(Cipher.DECRYPT_MODE).doFinal(data, 0, length), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        catch (Exception unreadable)
        {
            return null;
        }
        JsonObject answer = new JsonObject();
        String command = request.has("cmd") ? request.get("cmd").getAsString() : "";
        switch (command)
        {
            case "discover":
                answer.addProperty("device_id", deviceId);
                answer.addProperty("wifi_ssid", wifiSsid == null ? "" : wifiSsid);
                answer.addProperty("cloud", cloudKeys != null);
                break;
            case "listwifi":
                JsonArray wifi = new JsonArray();
                for (String network : networksInSight)
                {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("ssid", network);
                    wifi.add(entry);
                }
                answer.add("wifi", wifi);
                break;
            case "bindDevice":
                JsonObject bind = request.has("data") ? request.getAsJsonObject("data") : new JsonObject();
                if (!bind.has("wifi") || !bind.has("cloud_keys"))
                {
                    answer.addProperty("error", "wifi and cloud_keys are required");
                    break;
                }
                wifiSsid = bind.getAsJsonObject("wifi").get("ssid").getAsString();
                wifiPassword = bind.getAsJsonObject("wifi").get("password").getAsString();
                cloudKeys = bind.getAsJsonObject("cloud_keys");
                answer.addProperty("result", "bound");
                break;
            default:
                answer.addProperty("error", "unknown command " + command);
        }
        return cipher(Cipher.ENCRYPT_MODE).doFinal(answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Cipher cipher(int mode) throws Exception
    {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
