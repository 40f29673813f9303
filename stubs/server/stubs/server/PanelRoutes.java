/*
 * Stand-in for the alarm cloud server: panels and the accounts' access to them (the panel list,
 * adding, renaming and removing a panel, its location), the cloud session with a panel
 * (connection, router restart, the app's own reconnect and the configuration it reads),
 * installer access, panic, panel modules, notification e-mails,
 * report channels, emergency phones, the accounts on a panel, events, schedules and troubles.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubs.server.CloudServer.found;
import static stubs.server.CloudServer.json;
import static stubs.server.CloudServer.noContent;
import static stubs.server.Json.obj;

final class PanelRoutes {

    /** How long a panel takes to dial back in after its cloud session was dropped. */
    static final long RECONNECT_MILLIS = 1000;
    /** Troubles that stay latched until reset; the others clear when their cause does. */
    private static final String[] LATCHED = {"panic_alarm", "fire_alarm", "medical_alarm", "duress_alarm",
            "code_attempts_alarm", "panel_tamper", "rf_jamming_alarm"};
    private static final String[] LINK_SETTINGS = {"name", "receive_pictures", "notification_language", "notifications_filter"};

    private PanelRoutes() {
    }

    static JsonObject linkJson(CloudState.Link link) {
        JsonObject json = link.settings.deepCopy();
        json.addProperty("id", link.id);
        json.add("control_panel", link.panel.controlPanel());
        return json;
    }

    static JsonObject panelJson(CloudState.Link link) {
        JsonObject json = link.panel.controlPanel();
        for (String name : link.settings.keySet()) json.add(name, link.settings.get(name).deepCopy());
        json.addProperty("panel_user", link.id);
        json.addProperty("state", link.panel.connected ? "ONLINE" : "OFFLINE");
        json.add("troubles", link.panel.troubles.deepCopy());
        return json;
    }

    static JsonObject accountJson(CloudState.Account account) {
        return obj("email", account.email, "first_name", account.firstName, "last_name", account.lastName,
                "pk", account.pk, "username", account.email);
    }

    static void register(CloudServer server) {
        CloudState state = server.state;

        // ------------------------------------------------------------ the account's panels
        server.route("GET", "/panel_users/", call -> json(200, server.page(call, linksOf(state, call.account), 10)));
        server.route("POST", "/panel_users/", call -> {
            JsonObject sent = call.json();
            JsonObject controlPanel = sent.has("control_panel") && sent.get("control_panel").isJsonObject()
                    ? sent.getAsJsonObject("control_panel") : new JsonObject();
            String mac = Json.string(controlPanel, "mac");
            CloudState.Panel panel = null;
            for (CloudState.Panel candidate : state.panels.values()) {
                if (candidate.mac().equalsIgnoreCase(mac == null ? "" : mac)) panel = candidate;
            }
            if (panel == null) throw fieldOfPanel("mac", "No control panel with this MAC is connected.");
            if (state.link(call.account, panel) != null) throw fieldOfPanel("mac", "This control panel is already added.");
            if (!panel.connected) throw Failure.panelDisconnected();
            if (!panel.info.get("remote_access_password").getAsString().equals(Json.string(controlPanel, "remote_access_password"))) {
                throw fieldOfPanel("remote_access_password", "Wrong remote access password.");
            }
            String code = Json.string(sent, "user_code");
            if (code == null || CloudState.find(panel.users, "user_code", code) == null) {
                throw Failure.badRequest("user_code", "Wrong user code.");
            }
            boolean first = true;
            for (CloudState.Link other : state.links) if (other.panel == panel) first = false;
            String name = Json.string(sent, "name");
            CloudState.Link link = state.link(state.newId(), call.account, panel, name == null ? panel.mac() : name, code, first);
            return json(201, linkJson(link));
        });
        server.route("GET", "/panel_users/*/", call -> json(200, linkJson(ownLink(state, call))));
        server.route("PUT", "/panel_users/*/", call -> {
            CloudState.Link link = ownLink(state, call);
            JsonObject sent = call.json();
            String code = Json.string(sent, "user_code");
            if (code != null && CloudState.find(link.panel.users, "user_code", code) == null) {
                throw Failure.badRequest("user_code", "Wrong user code.");
            }
            if (code != null) link.settings.addProperty("user_code", code);
            mergeSettings(link, sent);
            return json(200, linkJson(link));
        });
        server.route("PATCH", "/panel_users/*/", call -> {
            CloudState.Link link = ownLink(state, call);
            mergeSettings(link, call.json());
            return json(200, linkJson(link));
        });

        server.route("GET", "/panels/", call -> {
            List<JsonObject> panels = new ArrayList<>();
            for (CloudState.Link link : state.links) if (link.account == call.account) panels.add(panelJson(link));
            return json(200, server.page(call, panels, 10));
        });
        server.route("GET", "/panels/*/", call -> json(200, panelJson(state.link(call.account, server.panel(call, 0)))));
        server.route("PATCH", "/panels/*/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            CloudState.Link link = state.link(call.account, panel);
            JsonObject sent = call.json();
            JsonObject controlPanel = sent.has("control_panel") ? sent.getAsJsonObject("control_panel") : new JsonObject();
            String remote = Json.string(controlPanel, "remote_access_password");
            String code = Json.string(sent, "user_code");
            if (remote != null && !remote.equals(panel.info.get("remote_access_password").getAsString())) throw Failure.wrongCredentials();
            if (code != null && CloudState.find(panel.users, "user_code", code) == null) throw Failure.wrongCredentials();
            if (code != null) link.settings.addProperty("user_code", code);
            for (String name : new String[]{"latitude", "longitude"}) {
                if (controlPanel.has(name)) panel.info.add(name, controlPanel.get(name).deepCopy());
            }
            return json(200, panel.controlPanel());
        });
        server.route("DELETE", "/panels/*/", call -> {
            state.links.remove(state.link(call.account, server.panel(call, 0)));
            return noContent();
        });

        // ------------------------------------------------------------ the cloud's session with the panel
        server.route("GET", "/panels/*/connection/", call -> json(200, connectionJson(server.panel(call, 0))));
        server.route("PUT", "/panels/*/connection/", call -> {
            CloudState.Panel panel = server.panel(call, 0);
            if (!panel.online) throw Failure.panelDisconnected();
            panel.connected = true;
            return json(200, connectionJson(panel));
        });
        server.route("DELETE", "/panels/*/connection/", call -> {
            CloudState.Panel panel = server.panel(call, 0);
            dropSession(server, panel);
            return json(200, connectionJson(panel));
        });
        server.route("POST", "/panels/*/connection/restart_router/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            dropSession(server, panel);
            return json(200, obj("detail", "Router restart requested."));
        });

        // ------------------------------------------------------------ the app's own reconnect (personal access)
        server.route("PUT", "/api/personal/access/connect", call -> {
            JsonObject sent = call.json();
            String mac = Json.string(sent, "mac");
            CloudState.Panel panel = null;
            for (CloudState.Link link : state.links) {
                if (link.account == call.account && link.panel.mac().equalsIgnoreCase(mac == null ? "" : mac)) panel = link.panel;
            }
            if (panel == null) throw Failure.notFound();
            if (!panel.online) throw Failure.panelDisconnected();
            if (!panel.info.get("remote_access_password").getAsString().equals(Json.string(sent, "remoteAccessPassword"))) {
                throw Failure.wrongCredentials();
            }
            panel.connected = true;
            call.account.accessPanel = panel;
            return json(200, connectionJson(panel));
        });
        server.route("GET", "/api/personal/access/config", call -> {
            CloudState.Panel panel = call.account.accessPanel;
            if (panel == null || state.link(call.account, panel) == null) throw Failure.notFound();
            if (!panel.connected) throw Failure.panelDisconnected();
            return json(200, configJson(panel));
        });

        server.route("GET", "/panels/*/maintenance/", call -> json(200, maintenanceJson(server.connectedPanel(call, 0))));
        server.route("POST", "/panels/*/maintenance/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            panel.maintenanceUntil = Json.time(System.currentTimeMillis() + 24 * 3600_000L);
            return json(200, maintenanceJson(panel));
        });
        server.route("DELETE", "/panels/*/maintenance/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            panel.maintenanceUntil = null;
            return json(200, maintenanceJson(panel));
        });

        server.route("PUT", "/panels/*/panic/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            if (!Json.bool(panel.info, "panic_enabled")) throw Failure.notAcceptable("Panic is disabled on this panel.");
            JsonObject point = call.json().getAsJsonObject("point");
            if (point == null || !point.has("latitude") || !point.has("longitude")) {
                throw Failure.badRequest("point", "This field is required.");
            }
            panel.troubles.addProperty("panic_alarm", true);
            panel.lastPanicPoint = point.deepCopy();
            server.event(panel, 1120, "Panic alarm", null, null);
            return json(200, obj("panic_alarm", true));
        });

        server.route("GET", "/panels/*/module/*/info/", call ->
                json(200, found(server.connectedPanel(call, 0).modules.get(call.arg(1)))));

        // ------------------------------------------------------------ notification e-mails
        server.route("GET", "/panels/*/notifications/", call -> json(200, server.page(call, server.panel(call, 0).emails, 20)));
        server.route("POST", "/panels/*/notifications/", call -> {
            CloudState.Panel panel = server.panel(call, 0);
            JsonObject sent = call.json();
            String key = Json.string(sent, "key");
            if (key == null || !key.contains("@")) throw Failure.badRequest("key", "Enter a valid email address.");
            if (CloudState.find(panel.emails, "key", key) != null) {
                throw Failure.badRequest("key", "This e-mail already gets notifications.");
            }
            CloudState.Link link = state.link(call.account, panel);
            JsonObject email = obj("id", state.newId(), "key", key, "notifications_filter", CloudState.filter(false),
                    "notify_cids", new JsonArray(), "receive_pictures", false,
                    "control_panel_user", obj("id", link.id, "is_superuser", link.settings.get("is_superuser"),
                            "name", link.settings.get("name"), "notifications_filter", link.settings.get("notifications_filter"),
                            "receive_pictures", link.settings.get("receive_pictures"), "user", accountJson(call.account)));
            Json.merge(email, sent, "id", "control_panel_user", "key");
            panel.emails.add(email);
            return json(201, email);
        });
        server.route("GET", "/panels/*/notifications/*/", call ->
                json(200, found(CloudState.find(server.panel(call, 0).emails, call.id(1)))));
        server.route("PUT", "/panels/*/notifications/*/", call -> {
            JsonObject email = found(CloudState.find(server.panel(call, 0).emails, call.id(1)));
            JsonObject sent = call.json();
            String key = Json.string(sent, "key");
            if (key != null && !key.contains("@")) throw Failure.badRequest("key", "Enter a valid email address.");
            if (sent.has("notifications_filter")) email.add("notifications_filter", CloudState.filter(false));
            if (sent.has("notify_cids")) email.add("notify_cids", new JsonArray());
            Json.merge(email, sent, "id", "control_panel_user");
            return json(200, email);
        });
        server.route("DELETE", "/panels/*/notifications/*/", call -> {
            CloudState.Panel panel = server.panel(call, 0);
            panel.emails.remove(found(CloudState.find(panel.emails, call.id(1))));
            return noContent();
        });

        // ------------------------------------------------------------ how the panel reports
        server.route("GET", "/panels/*/report_channels/", call -> json(200, Json.arr(server.connectedPanel(call, 0).reportChannels)));
        server.route("PUT", "/panels/*/report_channels/*/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            JsonObject channel = found(CloudState.find(panel.reportChannels, call.id(1)));
            server.masterUser(call, panel);
            Json.merge(channel, call.json(), "id");
            return json(200, channel);
        });
        server.route("GET", "/panels/*/communications/dect/", call -> json(200, server.connectedPanel(call, 0).emergencyPhones));
        server.route("PUT", "/panels/*/communications/dect/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            server.masterUser(call, panel);
            JsonObject sent = call.json();
            if (sent.has("phone") && !sent.get("phone").isJsonArray()) throw Failure.badRequest("phone", "Expected a list of items.");
            Json.merge(panel.emergencyPhones, sent);
            return json(200, panel.emergencyPhones);
        });

        // ------------------------------------------------------------ the accounts on a panel
        server.route("GET", "/panels/*/panel_users/", call -> {
            CloudState.Panel panel = server.panel(call, 0);
            List<JsonObject> accounts = new ArrayList<>();
            for (CloudState.Link link : state.links) {
                if (link.panel == panel) {
                    accounts.add(obj("id", link.id, "is_superuser", link.settings.get("is_superuser"), "user", accountJson(link.account)));
                }
            }
            return json(200, server.page(call, accounts, 20));
        });
        server.route("DELETE", "/panels/*/panel_users/*/", call -> {
            CloudState.Panel panel = server.panel(call, 0);
            CloudState.Link target = null;
            for (CloudState.Link link : state.links) if (link.panel == panel && link.id == call.id(1)) target = link;
            if (target == null) throw Failure.notFound();
            if (!Json.bool(state.link(call.account, panel).settings, "is_superuser") && target.account != call.account) {
                throw Failure.forbidden("You do not have permission to perform this action.");
            }
            state.links.remove(target);
            return noContent();
        });

        // ------------------------------------------------------------ events, schedules, troubles
        server.route("GET", "/panels/*/events/", call -> json(200, server.page(call, server.panel(call, 0).events, 20)));

        server.route("GET", "/panels/*/schedules/", call -> json(200, server.page(call, server.panel(call, 0).schedules, 50)));
        server.route("POST", "/panels/*/schedules/", call -> {
            CloudState.Panel panel = server.panel(call, 0);
            JsonObject schedule = obj("id", state.newId(), "timezone", "UTC", "hour", 0, "minute", 0, "disabled", false,
                    "days_of_week", new JsonArray(), "params", new JsonObject(), "action", null, "next_schedule", null);
            Json.merge(schedule, checkSchedule(call.json()), "id", "created", "updated", "next_schedule");
            String now = Json.time(System.currentTimeMillis());
            schedule.addProperty("created", now);
            schedule.addProperty("updated", now);
            panel.schedules.add(schedule);
            return json(201, schedule);
        });
        server.route("PATCH", "/panels/*/schedules/*/", call -> {
            JsonObject schedule = found(CloudState.find(server.panel(call, 0).schedules, call.id(1)));
            JsonObject sent = checkSchedule(call.json());
            if (sent.has("params")) schedule.add("params", new JsonObject());
            Json.merge(schedule, sent, "id", "created", "updated", "next_schedule");
            schedule.addProperty("updated", Json.time(System.currentTimeMillis()));
            return json(200, schedule);
        });
        server.route("DELETE", "/panels/*/schedules/*/", call -> {
            CloudState.Panel panel = server.panel(call, 0);
            panel.schedules.remove(found(CloudState.find(panel.schedules, call.id(1))));
            return noContent();
        });

        server.route("GET", "/panels/*/troubles/", call -> json(200, server.connectedPanel(call, 0).troubles));
        server.route("DELETE", "/panels/*/troubles/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            boolean panic = Json.bool(panel.troubles, "panic_alarm");
            for (String name : LATCHED) panel.troubles.addProperty(name, false);
            for (JsonObject area : panel.areas) {
                area.addProperty("zone_alarm", false);
                area.addProperty("zone24H_alarm", false);
            }
            server.event(panel, 1406, "Troubles reset", null, null);
            if (panic) server.event(panel, 3120, "Panic alarm restored", null, null);
            return json(200, panel.troubles);
        });

        server.route("GET", "/panels/*/devices/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            return json(200, obj("zones", Json.arr(panel.zones), "outputs", Json.arr(panel.outputs),
                    "keypads", Json.arr(panel.keypads), "users", Json.arr(panel.users), "repeaters", new JsonArray(),
                    "extenders", new JsonArray(), "voiceboxes", new JsonArray(), "dect", Json.arr(panel.dectDevices),
                    "panel", panelJson(state.link(call.account, panel))));
        });
    }

    private static List<JsonObject> linksOf(CloudState state, CloudState.Account account) {
        List<JsonObject> links = new ArrayList<>();
        for (CloudState.Link link : state.links) if (link.account == account) links.add(linkJson(link));
        return links;
    }

    private static CloudState.Link ownLink(CloudState state, Call call) {
        for (CloudState.Link link : state.links) {
            if (link.id == call.id(0) && link.account == call.account) return link;
        }
        throw Failure.notFound();
    }

    /** The account's own settings for the panel, and the panel's location (flat or under control_panel). */
    private static void mergeSettings(CloudState.Link link, JsonObject sent) {
        JsonObject controlPanel = sent.has("control_panel") && sent.get("control_panel").isJsonObject()
                ? sent.getAsJsonObject("control_panel") : new JsonObject();
        for (String name : new String[]{"latitude", "longitude"}) {
            JsonObject from = controlPanel.has(name) ? controlPanel : sent;
            if (from.has(name) && !from.get(name).isJsonNull()) link.panel.info.add(name, from.get(name).deepCopy());
        }
        for (String name : LINK_SETTINGS) {
            if (!sent.has(name) || sent.get(name).isJsonNull()) continue;
            if (name.equals("notifications_filter") && sent.get(name).isJsonObject()) {
                Json.merge(link.settings.getAsJsonObject(name), sent.getAsJsonObject(name));
            } else {
                link.settings.add(name, sent.get(name).deepCopy());
            }
        }
    }

    private static Failure fieldOfPanel(String field, String message) {
        return new Failure(400, obj("control_panel", obj(field, Json.arr(message))));
    }

    private static JsonObject connectionJson(CloudState.Panel panel) {
        return obj("connected", panel.connected, "interface", panel.connected ? panel.connectionInterface : null);
    }

    /** The panel's configuration as the app's reconnect reads it: {zones, areas, outputs}. */
    private static JsonObject configJson(CloudState.Panel panel) {
        JsonArray zones = new JsonArray();
        for (JsonObject zone : panel.zones) {
            zones.add(obj("id", zone.get("id"), "name", zone.get("name"), "type", zone.get("type"),
                    "area", zone.getAsJsonArray("areas").get(0), "device", zone.get("device_id"), "active", zone.get("active"),
                    "rssi_bars", zone.get("rssi_bars"), "rssi_unit", zone.get("rssi_unit")));
        }
        JsonArray areas = new JsonArray();
        for (JsonObject area : panel.areas) {
            JsonArray ids = new JsonArray();
            for (JsonObject zone : panel.zones) {
                if (Json.contains(zone.getAsJsonArray("areas"), area.get("id").getAsInt())) ids.add(zone.get("id"));
            }
            areas.add(obj("id", area.get("id"), "name", area.get("name"), "exitDelayTime", area.get("exit_delay"),
                    "stayExitDelayTime", area.get("stay_exit_delay"), "zones", ids));
        }
        JsonArray outputs = new JsonArray();
        for (JsonObject output : panel.outputs) {
            outputs.add(obj("id", output.get("id"), "name", output.get("name"), "active", output.get("active"),
                    "rssi_bars", output.get("rssi_bars"), "rssi_unit", output.get("rssi_unit")));
        }
        return obj("zones", zones, "areas", areas, "outputs", outputs);
    }

    private static JsonObject maintenanceJson(CloudState.Panel panel) {
        return obj("maintenance_until", panel.maintenanceUntil);
    }

    /** The cloud drops its session with the panel; a panel that is on the network dials back in. */
    private static void dropSession(CloudServer server, CloudState.Panel panel) {
        panel.connected = false;
        server.later(RECONNECT_MILLIS, () -> panel.connected = panel.online);
    }

    private static JsonObject checkSchedule(JsonObject sent) {
        int hour = Json.integer(sent, "hour", 0);
        int minute = Json.integer(sent, "minute", 0);
        if (hour < 0 || hour > 23) throw Failure.badRequest("hour", "Ensure this value is between 0 and 23.");
        if (minute < 0 || minute > 59) throw Failure.badRequest("minute", "Ensure this value is between 0 and 59.");
        return sent;
    }
}
