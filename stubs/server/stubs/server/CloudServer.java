/*
 * Stand-in for the alarm cloud server that the app commands panels through. It is no copy of that
 * service: a plain server on 127.0.0.1 that keeps its state in memory (CloudState), answers each
 * REST call the app's jobs make from what it was sent and what it holds, and pushes panel events
 * on the app's web socket (/sockjs/websocket), all on one port.
 *
 * The setting: start() sets the system property "gateway.server" to "http://127.0.0.1:PORT"; the
 * app reads it where each server address is defined (without it the given addresses stay).
 * Tests: CloudServer.start() in @BeforeClass (before the Application is created), reset() for the
 * default state; by hand: main() starts it and prints its address.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static stubs.server.Json.obj;

public final class CloudServer extends Dispatcher {

    /** The system property that points the app's server addresses at this stand-in. */
    public static final String SETTING = "gateway.server";

    private static CloudServer running;

    public final CloudState state = new CloudState();
    private final MockWebServer web = new MockWebServer();
    private final List<Route> routes = new ArrayList<>();
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private ScheduledExecutorService timers = newTimers();

    interface Handler {
        MockResponse handle(Call call);
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final boolean open;
        final Handler handler;

        Route(String method, String pattern, boolean open, Handler handler) {
            this.method = method;
            this.parts = Call.trimSlashes(pattern).split("/");
            this.open = open;
            this.handler = handler;
        }

        boolean matches(Call call) {
            if (call.segments.size() != parts.length) return false;
            call.args.clear();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("*")) call.args.add(call.segments.get(i));
                else if (!parts[i].equals(call.segments.get(i))) return false;
            }
            return true;
        }
    }

    /** A web socket of the app: the account it authenticated as and the panel it subscribed to. */
    private static final class Socket {
        final WebSocket webSocket;
        CloudState.Account account;
        Integer panel;

        Socket(WebSocket webSocket) {
            this.webSocket = webSocket;
        }
    }

    private CloudServer() {
        AuthRoutes.register(this);
        PanelRoutes.register(this);
        DeviceRoutes.register(this);
        WizardRoutes.register(this);
        ServiceRoutes.register(this);
    }

    /** Starts the stand-in once per class loader on a free port, sets the setting, and returns it. */
    public static synchronized CloudServer start() {
        return start(0);
    }

    public static synchronized CloudServer start(int port) {
        if (running != null) return running;
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        CloudServer server = new CloudServer();
        server.web.setDispatcher(server);
        try {
            server.web.start(InetAddress.getByName("127.0.0.1"), port);
        } catch (IOException e) {
            throw new IllegalStateException("cloud server stand-in could not start", e);
        }
        server.reset();
        System.setProperty(SETTING, server.address());
        running = server;
        return server;
    }

    /** Runs the stand-in by itself: optional first argument the port. */
    public static void main(String[] args) throws InterruptedException {
        CloudServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Cloud server stand-in: " + server.address());
        Thread.currentThread().join();
    }

    public String address() {
        return "http://127.0.0.1:" + web.getPort();
    }

    /** Drops all state, pending timers and sockets, and lays down the default state again. */
    public void reset() {
        synchronized (state) {
            timers.shutdownNow();
            timers = newTimers();
            for (Socket socket : sockets) socket.webSocket.close(1001, "reset");
            sockets.clear();
            state.seed(address());
        }
    }

    private static ScheduledExecutorService newTimers() {
        return Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "cloud-server-timers");
            thread.setDaemon(true);
            return thread;
        });
    }

    void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, false, handler));
    }

    /** A route that needs no Bearer token. */
    void openRoute(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, true, handler));
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        Call call = new Call(request);
        try {
            if (call.path.equals("/sockjs/websocket")) return new MockResponse().withWebSocketUpgrade(new SocketListener());
            synchronized (state) {
                boolean pathKnown = false;
                for (Route route : routes) {
                    if (!route.matches(call)) continue;
                    pathKnown = true;
                    if (!route.method.equals(call.method)) continue;
                    if (!route.open) authenticate(call);
                    return route.handler.handle(call);
                }
                if (pathKnown) throw new Failure(405, obj("detail", "Method \"" + call.method + "\" not allowed."));
                throw Failure.notFound();
            }
        } catch (Failure failure) {
            return json(failure.status, failure.body);
        } catch (com.google.gson.JsonParseException | IllegalStateException | UnsupportedOperationException
                 | ClassCastException | NumberFormatException e) {
            // a body of the wrong shape, as a real server's parser would refuse it
            return json(400, obj("detail", String.valueOf(e.getMessage())));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return json(500, obj("detail", "Server error."));
        }
    }

    private void authenticate(Call call) {
        String header = call.header("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            throw Failure.unauthorized("Authentication credentials were not provided.");
        }
        CloudState.Token token = state.tokens.get(header.substring("Bearer ".length()).trim());
        if (token == null || token.refresh || token.expiresAt < System.currentTimeMillis()) {
            throw Failure.unauthorized("Invalid token.");
        }
        call.account = token.account;
    }

    static MockResponse json(int status, Object body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json")
                .setBody(body.toString());
    }

    static MockResponse noContent() {
        return new MockResponse().setResponseCode(204);
    }

    static MockResponse bytes(String contentType, byte[] bytes) {
        return new MockResponse().setHeader("Content-Type", contentType).setBody(new Buffer().write(bytes));
    }

    // ---------------------------------------------------------------- checks the routes share

    /** The panel of the path part, if the caller's account has access to it; else 404. */
    CloudState.Panel panel(Call call, int arg) {
        CloudState.Panel panel = state.panel(call.id(arg));
        if (panel == null || state.link(call.account, panel) == null) throw Failure.notFound();
        return panel;
    }

    /** As panel(), for calls the panel itself must answer: 502 while it is not connected. */
    CloudState.Panel connectedPanel(Call call, int arg) {
        CloudState.Panel panel = panel(call, arg);
        if (!panel.connected) throw Failure.panelDisconnected();
        return panel;
    }

    static JsonObject found(JsonObject item) {
        if (item == null) throw Failure.notFound();
        return item;
    }

    /**
     * The panel's check of the user code (X-Crow-CP-User) and remote access password
     * (X-Crow-CP-remote): a wrong one gets 403 "Wrong credentials provided to CP". Without the
     * header the code the account saved on its panel link is used; with required false a missing
     * code passes. Returns the panel user the code belongs to, or null.
     */
    JsonObject panelUser(Call call, CloudState.Panel panel, boolean required) {
        String remote = call.header("X-Crow-CP-remote");
        if (remote != null && !remote.equals(panel.info.get("remote_access_password").getAsString())) {
            throw Failure.wrongCredentials();
        }
        String code = call.header("X-Crow-CP-User");
        CloudState.Link link = state.link(call.account, panel);
        if ((code == null || code.isEmpty()) && link != null) code = Json.string(link.settings, "user_code");
        if (code == null || code.isEmpty()) {
            if (required) throw Failure.wrongCredentials();
            return null;
        }
        JsonObject user = CloudState.find(panel.users, "user_code", code);
        if (user == null || !Json.bool(user, "active")) throw Failure.wrongCredentials();
        return user;
    }

    /** A code of a panel user who may change the panel's settings (the master user). */
    JsonObject masterUser(Call call, CloudState.Panel panel) {
        JsonObject user = panelUser(call, panel, true);
        if (!Json.bool(user, "can_edit_all_users")) throw Failure.wrongCredentials();
        return user;
    }

    /** A page of items in the app's paged shape {count, next, previous, results}. */
    JsonObject page(Call call, List<JsonObject> items, int defaultSize) {
        int page = call.queryInt("page", 1);
        int size = Math.max(1, call.queryInt("page_size", defaultSize));
        int from = (page - 1) * size;
        if (page < 1 || (from >= items.size() && page != 1)) throw new Failure(404, obj("detail", "Invalid page."));
        int to = Math.min(items.size(), from + size);
        String sizePart = call.query.containsKey("page_size") ? "&page_size=" + size : "";
        String link = state.base + call.path + "?page=";
        return obj("count", items.size(), "next", to < items.size() ? link + (page + 1) + sizePart : null,
                "previous", page > 1 ? link + (page - 1) + sizePart : null, "results", Json.arr(items.subList(from, to)));
    }

    void later(long millis, Runnable task) {
        timers.schedule(() -> {
            synchronized (state) {
                task.run();
            }
        }, millis, TimeUnit.MILLISECONDS);
    }

    // ---------------------------------------------------------------- web socket

    /** Records an event of the panel and pushes it to the sockets subscribed to that panel. */
    JsonObject event(CloudState.Panel panel, int cid, String text, Integer area, Integer zone) {
        JsonObject event = state.addEvent(panel, cid, text, area, zone, null, System.currentTimeMillis());
        push(panel, event);
        return event;
    }

    /**
     * For tests: the panel reports an event of its own (an alarm, a keypad action...). An alarm
     * (cid 1100-1199) in an area sets that area's alarm; the event is pushed like any other.
     */
    public void report(int panelId, int cid, String text, Integer area, Integer zone) {
        synchronized (state) {
            CloudState.Panel panel = state.panel(panelId);
            if (cid >= 1100 && cid < 1200 && area != null && panel.area(area) != null) {
                panel.area(area).addProperty("zone_alarm", true);
            }
            event(panel, cid, text, area, zone);
        }
    }

    void push(CloudState.Panel panel, JsonObject event) {
        JsonObject message = obj("type", "event", "data", event.deepCopy());
        message.getAsJsonObject("data").add("control_panel_info", panel.controlPanel());
        for (Socket socket : sockets) {
            if (socket.panel != null && socket.panel == panel.id) socket.webSocket.send(message.toString());
        }
    }

    /**
     * The app's socket protocol: {"type":"authentication","value":token} then
     * {"type":"subscribe","value":panelId}, each answered with "OK" or an error; then events.
     */
    private final class SocketListener extends WebSocketListener {
        private Socket socket;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = new Socket(webSocket);
            sockets.add(socket);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (state) {
                JsonObject message;
                try {
                    message = Json.parseObject(text);
                } catch (RuntimeException e) {
                    webSocket.send(obj("type", "error", "result", "ERROR", "message", "Malformed message").toString());
                    return;
                }
                String type = Json.string(message, "type");
                String value = Json.string(message, "value");
                if ("authentication".equals(type)) {
                    CloudState.Token token = value == null ? null : state.tokens.get(value);
                    if (token == null || token.refresh || token.expiresAt < System.currentTimeMillis()) {
                        webSocket.send(obj("type", type, "result", "ERROR", "message", "Invalid token").toString());
                        return;
                    }
                    socket.account = token.account;
                    webSocket.send(obj("type", type, "result", "OK").toString());
                } else if ("subscribe".equals(type)) {
                    CloudState.Panel panel = null;
                    try {
                        panel = state.panel(Integer.parseInt(value));
                    } catch (NumberFormatException ignored) {
                        // no such panel
                    }
                    if (socket.account == null || panel == null || state.link(socket.account, panel) == null) {
                        webSocket.send(obj("type", type, "result", "ERROR", "message", "Unknown panel").toString());
                        return;
                    }
                    socket.panel = panel.id;
                    webSocket.send(obj("type", type, "result", "OK", "value", panel.id).toString());
                } else {
                    webSocket.send(obj("type", type, "result", "ERROR", "message", "Unknown message type").toString());
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            sockets.remove(socket);
            webSocket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            sockets.remove(socket);
        }
    }
}
