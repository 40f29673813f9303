/*
 * A stand-in for a device: the smart plug that the app sets up over its Telnet console. It is no
 * plug, only what lets the app's own Telnet code run: a server on 127.0.0.1 that reads one command a
 * line and answers from its own state, each answer ending in a line "OK" (or "ERROR reason"):
 * `info` lists "key value" lines (mac, fw_name, name, wifi.ssid, settings.uid); `name`,
 * `wifi.ssid`, `wifi.password` and `settings.uid` each set a value; `save` keeps the values set.
 * Its access point is `ssid`.
 *
 * The setting: start() sets the system property "gateway.plug" to "127.0.0.1:PORT", which the app
 * reads where the plug's address is defined. Tests: SmartPlug.start() before the Application is
 * created, reset() for its factory state.
 */
package stubs.devices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SmartPlug
{
    public static final String SETTING = "gateway.plug";
    private static final List<String> SETTINGS = List.of("name", "wifi.ssid", "wifi.password", "settings.uid");

    private static SmartPlug running;

    public final String mac = "A4CF12000002";
    /** The plug's own access point, open. */
    public final String ssid = "CROW-" + mac;
    public final String firmware = "plug";

    private final ServerSocket server;
    /** The values in use, and the values kept by the last save. */
    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, String> saved = new LinkedHashMap<>();
    private volatile boolean hangingUp;
    private volatile boolean slow;

    private SmartPlug() throws IOException
    {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        reset();
        Thread thread = new Thread(this::serve, "smart-plug");
        thread.setDaemon(true);
        thread.start();
    }

    /** Starts the plug once per class loader on a free port, sets the setting, and returns it. */
    public static synchronized SmartPlug start()
    {
        if (running == null)
        {
            try
            {
                running = new SmartPlug();
            }
            catch (IOException e)
            {
                throw new IllegalStateException("smart plug stand-in could not start", e);
            }
        }
        System.setProperty(SETTING, "127.0.0.1:" + running.server.getLocalPort());
        return running;
    }

    /** Back to the factory state: its default name, no home Wi-Fi, no uid, nothing saved. */
    public synchronized void reset()
    {
        values.clear();
        for (String setting : SETTINGS) values.put(setting, "");
        values.put("name", "Smart Plug");
        saved.clear();
        saved.putAll(values);
        hangingUp = false;
        slow = false;
    }

    /** A plug whose link drops: it hangs up each session after the first line of an answer. */
    public void hangsUp()
    {
        hangingUp = true;
    }

    /** A plug on a weak link: its answers come a byte at a time. */
    public void sendsSlowly()
    {
        slow = true;
    }

    /** The value the last save kept. */
    public synchronized String saved(String setting)
    {
        return saved.get(setting);
    }

    private void serve()
    {
        while (!server.isClosed())
        {
            try
            {
                Socket session = server.accept();
                Thread thread = new Thread(() -> console(session), "smart-plug-session");
                thread.setDaemon(true);
                thread.start();
            }
            catch (IOException e)
            {
                // the next session
            }
        }
    }

    private void console(Socket session)
    {
        try (session)
        {
            InputStream in = session.getInputStream();
            OutputStream out = session.getOutputStream();
            String line;
            boolean heard = true;
            while ((line = readLine(in)) != null)
            {
                if (line.isEmpty()) continue;
                List<String> answer = answer(line);
                if (hangingUp) answer = answer.subList(0, 1);
                try
                {
                    if (heard) send(out, (String.join("\r\n", answer) + "\r\n").getBytes(StandardCharsets.UTF_8));
                }
                catch (IOException gone)
                {
                    // the app hung up without reading: the lines it sent are still carried out
                    heard = false;
                }
                if (hangingUp) return;
            }
        }
        catch (IOException e)
        {
            // the app hung up
        }
    }

    private void send(OutputStream out, byte[] answer) throws IOException
    {
        if (!slow)
        {
            out.write(answer);
            return;
        }
        for (byte b : answer)
        {
            out.write(b);
            out.flush();
            try
            {
                Thread.sleep(1);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private synchronized List<String> answer(String line)
    {
        int space = line.indexOf(' ');
        String command = space < 0 ? line : line.substring(0, space);
        String value = space < 0 ? "" : line.substring(space + 1).trim();
        if (command.equals("info"))
        {
            return List.of("mac " + mac, "fw_name " + firmware, "name " + values.get("name"),
                    "wifi.ssid " + values.get("wifi.ssid"), "settings.uid " + values.get("settings.uid"), "OK");
        }
        if (command.equals("save"))
        {
            saved.clear();
            saved.putAll(values);
            return List.of("OK");
        }
        if (!SETTINGS.contains(command)) return List.of("ERROR unknown command " + command);
        if (value.isEmpty()) return List.of("ERROR " + command + " needs a value");
        values.put(command, value);
        return List.of("OK");
    }

    /** One line as Telnet sends it: ends at LF; CR, NUL and Telnet option bytes (IAC ...) left out. */
    private static String readLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n')
        {
            if (b < 0) return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
            if (b == 0xFF)
            {
                int command = in.read();
                if (command >= 0xFB) in.read();
                continue;
            }
            if (b != '\r' && b != 0) line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8);
    }
}
