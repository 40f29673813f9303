/*
 * Stand-in for the alarm cloud server: what the panel itself answers through the cloud. Areas
 * (arm / stay / disarm with exit delay and not-ready zones), zones (bypass, names), outputs,
 * keypads, the panel's users and their codes and access tags, measurements, and camera pictures
 * (take, list, delete, and the image bytes).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.CloudServer.found;
import static stubs.server.CloudServer.json;
import static stubs.server.CloudServer.noContent;
import static stubs.server.Json.obj;

final class DeviceRoutes {

    /** Members a client may not set on a device: they are the panel's own readings. */
    private static final String[] READINGS = {"id", "type", "device_id", "state", "battery_low", "tamper_alarm",
            "supervision_alarm", "sensor_watch_alarm", "zone_24H_alarm", "monitor_alarm", "missing", "rssi", "rssi_bars",
            "rssi_unit", "temperature", "hardware_version", "software_version", "link_type", "bypass", "dect_id"};
    private static final String[] USER_FIXED = {"id", "is_access_tag_user", "access_tag_id", "pendant_battery_low"};

    private DeviceRoutes() {
    }

    /** An area with its readiness worked out from its zones: an open, unbypassed zone makes it not ready. */
    static JsonObject areaJson(CloudState.Panel panel, JsonObject area) {
        int id = area.get("id").getAsInt();
        boolean readyToArm = true;
        boolean readyToStay = true;
        for (JsonObject zone : panel.zones) {
            if (!Json.contains(zone.getAsJsonArray("areas"), id) || !Json.bool(zone, "active")) continue;
            if (Json.bool(zone, "state") && !Json.bool(zone, "bypass")) {
                readyToArm = false;
                if (!Json.bool(zone, "stay_mode_zone")) readyToStay = false;
            }
        }
        JsonObject json = area.deepCopy();
        json.addProperty("ready_to_arm", readyToArm);
        json.addProperty("ready_to_stay", readyToStay);
        return json;
    }

    static void register(CloudServer server) {
        CloudState state = server.state;

        // ------------------------------------------------------------ areas
        server.route("GET", "/panels/*/areas/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            JsonArray areas = new JsonArray();
            for (JsonObject area : panel.areas) areas.add(areaJson(panel, area));
            return json(200, areas);
        });
        server.route("GET", "/panels/*/areas/*/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            return json(200, areaJson(panel, found(panel.area(call.id(1)))));
        });
        server.route("PUT", "/panels/*/areas/*/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            JsonObject area = found(panel.area(call.id(1)));
            server.masterUser(call, panel);
            Json.merge(area, call.json(), "id", "state", "ready_to_arm", "ready_to_stay", "zone_alarm", "zone24H_alarm");
            return json(200, areaJson(panel, area));
        });
        server.route("PATCH", "/panels/*/areas/*/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            JsonObject area = found(panel.area(call.id(1)));
            JsonObject sent = call.json();
            String wanted = Json.string(sent, "state");
            boolean force = Json.bool(sent, "force");
            wanted = wanted == null ? "" : wanted.toLowerCase();
            JsonObject user = server.panelUser(call, panel, wanted.equals("disarm"));
            switch (wanted) {
                case "arm":
                    arm(server, panel, area, user, force, false);
                    break;
                case "stay":
                    arm(server, panel, area, user, force, true);
                    break;
                case "disarm":
                    disarm(server, panel, area, user);
                    break;
                default:
                    throw Failure.badRequest("state", "\"" + wanted + "\" is not a valid choice.");
            }
            return json(200, areaJson(panel, area));
        });

        // ------------------------------------------------------------ zones, outputs, keypads
        server.route("GET", "/panels/*/zones/", call -> json(200, Json.arr(server.connectedPanel(call, 0).zones)));
        server.route("GET", "/panels/*/zones/*/", call -> json(200, found(server.connectedPanel(call, 0).zone(call.id(1)))));
        server.route("PUT", "/panels/*/zones/*/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            JsonObject zone = found(panel.zone(call.id(1)));
            server.masterUser(call, panel);
            zone.add("name", call.json().get("name"));
            return json(200, zone);
        });
        server.route("PATCH", "/panels/*/zones/*/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            JsonObject zone = found(panel.zone(call.id(1)));
            server.panelUser(call, panel, false);
            JsonObject sent = call.json();
            if (!sent.has("bypass")) throw Failure.badRequest("bypass", "This field is required.");
            if (!Json.bool(zone, "canBypass")) throw Failure.notAcceptable("This zone cannot be bypassed.");
            for (JsonElement areaId : zone.getAsJsonArray("areas")) {
                JsonObject area = panel.area(areaId.getAsInt());
                if (area != null && !"disarmed".equals(Json.string(area, "state"))) {
                    throw Failure.notAcceptable("The zone's area is armed.");
                }
            }
            boolean bypass = Json.bool(sent, "bypass");
            if (bypass != Json.bool(zone, "bypass")) {
                zone.addProperty("bypass", bypass);
                server.event(panel, bypass ? 1570 : 3570, bypass ? "Zone bypassed" : "Zone bypass removed",
                        zone.getAsJsonArray("areas").get(0).getAsInt(), zone.get("id").getAsInt());
            }
            return json(200, zone);
        });
        server.route("GET", "/panels/*/outputs/", call -> json(200, Json.arr(server.connectedPanel(call, 0).outputs)));
        server.route("GET", "/panels/*/outputs/*/", call -> json(200, found(server.connectedPanel(call, 0).output(call.id(1)))));
        server.route("PUT", "/panels/*/outputs/*/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            JsonObject output = found(panel.output(call.id(1)));
            server.masterUser(call, panel);
            Json.merge(output, call.json(), READINGS);
            return json(200, output);
        });
        server.route("PATCH", "/panels/*/outputs/*/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            JsonObject output = found(panel.output(call.id(1)));
            server.panelUser(call, panel, false);
            JsonObject sent = call.json();
            if (!sent.has("state")) throw Failure.badRequest("state", "This field is required.");
            if (!Json.bool(output, "active")) throw Failure.notAcceptable("This output is not active.");
            output.addProperty("state", Json.bool(sent, "state"));
            return json(200, output);
        });
        server.route("GET", "/panels/*/keypads/", call -> json(200, Json.arr(server.connectedPanel(call, 0).keypads)));
        server.route("PUT", "/panels/*/keypads/*/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            JsonObject keypad = found(CloudState.find(panel.keypads, call.id(1)));
            server.masterUser(call, panel);
            keypad.add("name", call.json().get("name"));
            return json(200, keypad);
        });

        // ------------------------------------------------------------ the panel's users and codes
        server.route("GET", "/panels/*/users/", call -> json(200, Json.arr(server.connectedPanel(call, 0).users)));
        server.route("GET", "/panels/*/users/*/", call -> json(200, found(server.connectedPanel(call, 0).user(call.id(1)))));
        server.route("POST", "/panels/*/users/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            server.masterUser(call, panel);
            JsonObject sent = call.json();
            checkCode(panel, Json.string(sent, "user_code"), null);
            int id = 1;
            while (panel.user(id) != null) id++;
            JsonObject user = CloudState.panelUser(id, "User " + id, "", new JsonArray(), false, false, false);
            Json.merge(user, sent, USER_FIXED);
            panel.users.add(user);
            server.event(panel, 1531, "User added", null, null);
            return json(201, user);
        });
        server.route("PUT", "/panels/*/users/*/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            JsonObject user = found(panel.user(call.id(1)));
            JsonObject editor = server.panelUser(call, panel, true);
            boolean himself = editor.get("id").getAsInt() == user.get("id").getAsInt() && Json.bool(editor, "can_edit_himself");
            if (!Json.bool(editor, "can_edit_all_users") && !himself) throw Failure.wrongCredentials();
            JsonObject sent = call.json();
            if (sent.has("user_code")) checkCode(panel, Json.string(sent, "user_code"), user);
            Json.merge(user, sent, USER_FIXED);
            return json(200, user);
        });
        server.route("DELETE", "/panels/*/users/*/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            JsonObject user = found(panel.user(call.id(1)));
            JsonObject editor = server.masterUser(call, panel);
            if (editor == user) throw Failure.notAcceptable("The master user cannot be deleted.");
            panel.users.remove(user);
            return noContent();
        });
        server.route("POST", "/panels/*/users/*/learn_access_tag/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            JsonObject user = found(panel.user(call.id(1)));
            JsonObject editor = server.panelUser(call, panel, true);
            if (!Json.bool(editor, "can_edit_all_users") && editor != user) throw Failure.wrongCredentials();
            panel.learningTagOf = user.get("id").getAsInt();
            return json(200, obj("is_learned", false, "state", "learning"));
        });
        server.route("DELETE", "/panels/*/users/*/learn_access_tag/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            JsonObject user = found(panel.user(call.id(1)));
            if (call.header("X-Crow-CP-User") == null) {
                panel.learningTagOf = null;
                return json(200, obj("is_learned", Json.bool(user, "is_access_tag_user"), "state", "cancelled"));
            }
            JsonObject editor = server.panelUser(call, panel, true);
            if (!Json.bool(editor, "can_edit_all_users") && editor != user) throw Failure.wrongCredentials();
            user.addProperty("is_access_tag_user", false);
            user.add("access_tag_id", null);
            return json(200, obj("is_learned", false, "state", "deleted"));
        });
        server.route("GET", "/panels/*/access_tags/learn_state/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            if (panel.learningTagOf == null) return json(200, obj("is_learned", false, "state", "idle"));
            // The stand-in's panel is shown a tag as soon as it listens for one.
            JsonObject user = panel.user(panel.learningTagOf);
            panel.learningTagOf = null;
            if (user == null) return json(200, obj("is_learned", false, "state", "idle"));
            user.addProperty("is_access_tag_user", true);
            user.addProperty("access_tag_id", String.format("TAG%06d", state.newId()));
            return json(200, obj("is_learned", true, "state", "learned"));
        });

        // ------------------------------------------------------------ measurements
        server.route("GET", "/panels/*/dect/measurements/latest/by_zone/", call -> json(200, latest(server.panel(call, 0))));
        server.route("GET", "/panels/*/dect/measurements/zone/*/interface/*/", call -> history(server, call));
        server.route("GET", "/panels/*/measurements/*/*/interface/*/", call -> {
            call.args.remove(1);
            return history(server, call);
        });

        // ------------------------------------------------------------ pictures
        server.route("GET", "/panels/*/pictures/", call -> json(200, server.page(call, server.panel(call, 0).pictures, 20)));
        server.route("GET", "/panels/*/pictures/latest/by_zone/", call -> {
            JsonObject latest = new JsonObject();
            for (JsonObject picture : server.panel(call, 0).pictures) {
                String zone = picture.get("zone").getAsString();
                if (!latest.has(zone)) latest.add(zone, picture);
            }
            return json(200, latest);
        });
        server.route("GET", "/panels/*/zones/*/pictures/", call -> {
            CloudState.Panel panel = server.panel(call, 0);
            found(panel.zone(call.id(1)));
            List<JsonObject> pictures = new ArrayList<>();
            for (JsonObject picture : panel.pictures) if (picture.get("zone").getAsInt() == call.id(1)) pictures.add(picture);
            return json(200, server.page(call, pictures, 20));
        });
        server.route("POST", "/panels/*/zones/*/pictures/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            JsonObject zone = found(panel.zone(call.id(1)));
            if (!Json.bool(zone, "campir")) throw Failure.notAcceptable("This zone has no camera.");
            long now = System.currentTimeMillis();
            JsonObject event = state.addEvent(panel, 5200, "Picture taken", zone.getAsJsonArray("areas").get(0).getAsInt(),
                    zone.get("id").getAsInt(), null, now);
            JsonObject picture = state.addPicture(panel, zone, 0, event.get("id").getAsInt(), 1, 1, now);
            event.add("pictures", Json.arr(picture));
            server.push(panel, event);
            return json(201, picture);
        });
        server.route("DELETE", "/panels/*/zones/*/pictures/", call -> {
            found(server.connectedPanel(call, 0).zone(call.id(1)));
            return json(200, obj("detail", "No picture is being taken."));
        });
        server.route("DELETE", "/panels/*/pictures/*/", call -> {
            CloudState.Panel panel = server.panel(call, 0);
            JsonObject picture = found(CloudState.find(panel.pictures, call.id(1)));
            panel.pictures.remove(picture);
            state.images.remove(picture.get("id").getAsInt());
            return noContent();
        });
        server.openRoute("GET", "/media/pictures/*", call -> {
            String name = call.arg(0);
            byte[] image = null;
            if (name.endsWith(".png")) {
                try {
                    image = state.images.get(Integer.parseInt(name.substring(0, name.length() - 4)));
                } catch (NumberFormatException e) {
                    image = name.startsWith("thumb-") ? state.picture(java.awt.Color.DARK_GRAY) : null;
                }
            }
            if (image == null) throw Failure.notFound();
            return CloudServer.bytes("image/png", image);
        });
    }

    private static void arm(CloudServer server, CloudState.Panel panel, JsonObject area, JsonObject user,
                            boolean force, boolean stay) {
        int id = area.get("id").getAsInt();
        if (user != null && !(Json.bool(user, stay ? "stay" : "arm") && Json.contains(user.getAsJsonArray("areas"), id - 1))) {
            throw Failure.wrongCredentials();
        }
        String state = Json.string(area, "state");
        if (!"disarmed".equals(state)) return;
        JsonObject current = areaJson(panel, area);
        if (!Json.bool(current, stay ? "ready_to_stay" : "ready_to_arm")) {
            if (!force) throw Failure.notAcceptable("Area is not ready: a zone is open.");
            for (JsonObject zone : panel.zones) {
                boolean counts = !stay || !Json.bool(zone, "stay_mode_zone");
                if (counts && Json.contains(zone.getAsJsonArray("areas"), id) && Json.bool(zone, "state")) {
                    zone.addProperty("bypass", true);
                }
            }
        }
        int delay = Json.integer(area, stay ? "stay_exit_delay" : "exit_delay", 0);
        String done = stay ? "stay_armed" : "armed";
        Runnable finish = () -> {
            area.addProperty("state", done);
            server.event(panel, stay ? 3441 : 3401, stay ? "Area stay armed" : "Area armed", id, null);
        };
        if (delay <= 0) {
            finish.run();
            return;
        }
        String progress = stay ? "stay arm in progress" : "arm in progress";
        area.addProperty("state", progress);
        server.later(delay * 1000L, () -> {
            if (progress.equals(Json.string(area, "state"))) finish.run();
        });
    }

    private static void disarm(CloudServer server, CloudState.Panel panel, JsonObject area, JsonObject user) {
        int id = area.get("id").getAsInt();
        if (!Json.bool(user, "disarm") || !Json.contains(user.getAsJsonArray("areas"), id - 1)) throw Failure.wrongCredentials();
        boolean alarm = Json.bool(area, "zone_alarm") || Json.bool(area, "zone24H_alarm");
        area.addProperty("state", "disarmed");
        area.addProperty("zone_alarm", false);
        area.addProperty("zone24H_alarm", false);
        for (JsonObject zone : panel.zones) {
            if (Json.contains(zone.getAsJsonArray("areas"), id)) zone.addProperty("bypass", false);
        }
        server.event(panel, 1401, "Area disarmed by " + Json.string(user, "name"), id, null);
        if (Json.bool(panel.troubles, "panic_alarm") || alarm) {
            panel.troubles.addProperty("panic_alarm", false);
            server.event(panel, 3120, "Alarm restored", id, null);
        }
    }

    /** A code must be 4 to 6 digits and not already another user's. */
    private static void checkCode(CloudState.Panel panel, String code, JsonObject owner) {
        if (code == null || !code.matches("\\d{4,6}")) throw Failure.badRequest("user_code", "Enter a code of 4 to 6 digits.");
        JsonObject holder = CloudState.find(panel.users, "user_code", code);
        if (holder != null && holder != owner) throw Failure.badRequest("user_code", "This code is already in use.");
    }

    private static JsonObject reading(CloudState.Panel panel, JsonObject reading) {
        JsonObject json = obj("_id", obj("control_panel", panel.mac(), "device_type", 0, "device_id", reading.get("zone"),
                "dect_interface", reading.get("interface"), "report_type", 0,
                "panel_time", Json.time(reading.get("time").getAsLong())));
        json.add(Json.string(reading, "kind"), reading.get("value"));
        return json;
    }

    private static JsonObject latest(CloudState.Panel panel) {
        Map<String, Map<Integer, JsonObject>> byZone = new LinkedHashMap<>();
        for (JsonObject reading : panel.readings) {
            byZone.computeIfAbsent(reading.get("zone").getAsString(), zone -> new LinkedHashMap<>())
                    .put(reading.get("interface").getAsInt(), reading);
        }
        JsonObject latest = new JsonObject();
        for (Map.Entry<String, Map<Integer, JsonObject>> zone : byZone.entrySet()) {
            JsonArray values = new JsonArray();
            for (JsonObject reading : zone.getValue().values()) values.add(reading(panel, reading));
            JsonObject device = panel.zone(Integer.parseInt(zone.getKey()));
            latest.add(zone.getKey(), obj("name", device == null ? null : Json.string(device, "name"), "values", values));
        }
        return latest;
    }

    /** Readings of one zone's interface in one window ("hour", "day", "2day"...), offset windows back. */
    private static okhttp3.mockwebserver.MockResponse history(CloudServer server, Call call) {
        CloudState.Panel panel = server.panel(call, 0);
        int zone = call.id(1);
        int interfaceId = call.id(2);
        found(panel.zone(zone));
        String duration = call.query.getOrDefault("duration", "day");
        java.util.regex.Matcher parts = java.util.regex.Pattern.compile("(\\d*)(hour|day|week|month|year)").matcher(duration);
        if (!parts.matches()) throw Failure.badRequest("duration", "Enter a number and hour, day, week, month or year.");
        long unit = Map.of("hour", 3600_000L, "day", 86_400_000L, "week", 604_800_000L, "month", 2_592_000_000L,
                "year", 31_536_000_000L).get(parts.group(2));
        long window = (parts.group(1).isEmpty() ? 1 : Integer.parseInt(parts.group(1))) * unit;
        long end = System.currentTimeMillis() - call.queryInt("offset", 0) * window;
        JsonArray values = new JsonArray();
        for (JsonObject reading : panel.readings) {
            long time = reading.get("time").getAsLong();
            if (reading.get("zone").getAsInt() == zone && reading.get("interface").getAsInt() == interfaceId
                    && time > end - window && time <= end) {
                values.add(reading(panel, reading));
            }
        }
        return json(200, values);
    }
}
