/*
 * A stand-in for a device: the alarm panel's access point, where the app hands the panel its home
 * Wi-Fi. It is no panel, only what lets the app's own socket code run: a TCP server on 127.0.0.1
 * that speaks the panel's side a line at a time. It greets with a line holding "miniGW" and its
 * MAC, reads "SSID: <ssid>" and, for a network it sees as secured, the password line, asks for the
 * server with a line holding "SWversion", reads "SERV: <host> <port>", then answers "OK" and keeps
 * what it was told. Its access point is `ssid`, open.
 *
 * The setting: start() sets the system property "gateway.panel" to "127.0.0.1:PORT", which the
 * app reads where the panel's address is defined. Tests: PanelAccessPoint.start() before the
 * Application is created, reset() for its factory state.
 */
package stubs.devices;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;

public final class PanelAccessPoint
{
    public static final String SETTING = "gateway.panel";

    private static PanelAccessPoint running;

    public final String mac = "0013A1C0FFEE";
    /** The panel's own access point, open: "__miniGW" and the last six hex digits of its MAC. */
    public final String ssid = "__miniGW" + mac.substring(6);
    /** The networks the panel sees around it that ask for a password. */
    public final Set<String> securedInSight = Set.of("HomeNet");
    public final String firmware = "2.1.4";

    private ServerSocket server;
    /** What the app told it: the home network, its password, the server it is to report to. */
    private String network;
    private String password;
    private String reportsTo;

    private PanelAccessPoint()
    {
        reset();
    }

    /** Starts the panel once per class loader on a free port, sets the setting, and returns it. */
    public static synchronized PanelAccessPoint start()
    {
        if (running == null) running = new PanelAccessPoint();
        else running.reset();
        return running;
    }

    /** Back to the factory state: listening (the setting pointing at it), no home Wi-Fi, no server. */
    public synchronized void reset()
    {
        network = null;
        password = null;
        reportsTo = null;
        if (server == null || server.isClosed())
        {
            try
            {
                server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
            }
            catch (IOException e)
            {
                throw new IllegalStateException("panel access point stand-in could not start", e);
            }
            ServerSocket listening = server;
            Thread thread = new Thread(() -> serve(listening), "panel-access-point");
            thread.setDaemon(true);
            thread.start();
        }
        System.setProperty(SETTING, "127.0.0.1:" + server.getLocalPort());
    }

    /** A panel whose setup server is down: its port refuses connections until reset(). */
    public synchronized void refuses()
    {
        try
        {
            server.close();
        }
        catch (IOException e)
        {
            // closed all the same
        }
    }

    public synchronized String network()
    {
        return network;
    }

    public synchronized String password()
    {
        return password;
    }

    /** The server it was told to report to, "host port". */
    public synchronized String reportsTo()
    {
        return reportsTo;
    }

    private void serve(ServerSocket listening)
    {
        while (!listening.isClosed())
        {
            try
            {
                Socket session = listening.accept();
                Thread thread = new Thread(() -> setUp(session), "panel-access-point-session");
                thread.setDaemon(true);
                thread.start();
            }
            catch (IOException e)
            {
                // the server closed, or the next session
            }
        }
    }

    private void setUp(Socket session)
    {
        try (session)
        {
            talk(session);
        }
        catch (IOException e)
        {
            // the app hung up
        }
    }

    private void talk(Socket session) throws IOException
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(session.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = session.getOutputStream();
        send(out, "Welcome to miniGW " + mac);
        String ssidLine = in.readLine();
        if (ssidLine == null || !ssidLine.startsWith("SSID: ")) return;
        String ssidTold = ssidLine.substring("SSID: ".length());
        String passwordTold = securedInSight.contains(ssidTold) ? in.readLine() : null;
        send(out, "SWversion " + firmware);
        String servLine = in.readLine();
        if (servLine == null || !servLine.startsWith("SERV: ")) return;
        synchronized (this)
        {
            network = ssidTold;
            password = passwordTold;
            reportsTo = servLine.substring("SERV: ".length());
        }
        send(out, "OK");
    }

    private static void send(OutputStream out, String line) throws IOException
    {
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
