/*
 * Stand-in for the alarm cloud server: the services it fronts beside the panels. Smart locks and
 * their access requests (with the account's lock-service registration), IP cameras (register,
 * rename, arm, zoom, audio, streams, video events), smart plugs, and GPS trackers.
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

final class ServiceRoutes {

    private ServiceRoutes() {
    }

    static void register(CloudServer server) {
        CloudState state = server.state;

        // ------------------------------------------------------------ locks and access requests
        server.route("GET", "/assa/user/", call -> json(200, found(call.account.assa)));
        server.route("POST", "/assa/user/", call -> {
            if (call.account.assa != null) throw Failure.badRequest("non_field_errors", "This user is already registered.");
            String locale = Json.string(call.json(), "locale");
            call.account.assa = obj("id", state.newId(), "lockOwnerId", "owner-" + call.account.pk,
                    "locale", locale == null ? "en" : locale, "user", call.account.pk,
                    "emailAddresses", Json.arr(call.account.email), "phoneNumbers", new JsonArray(), "deleted", null);
            return json(201, call.account.assa);
        });
        server.route("GET", "/assa/lock/", call -> json(200, obj("result", Json.arr(registered(call).locks))));
        server.route("POST", "/assa/panel/*/lock/", call -> {
            CloudState.Account account = registered(call);
            CloudState.Link link = null;
            for (CloudState.Link candidate : state.links) {
                if (candidate.account == account && candidate.panel.mac().equalsIgnoreCase(call.arg(0))) link = candidate;
            }
            if (link == null) throw Failure.notFound();
            String serial = Json.string(call.json(), "serial");
            if (serial == null || serial.isEmpty()) throw Failure.badRequest("serial", "This field is required.");
            if (CloudState.find(account.locks, "serial", serial) != null) {
                throw Failure.badRequest("serial", "This lock is already added.");
            }
            JsonObject lock = obj("id", "lock-" + state.newId(), "control_panel", link.panel.id, "control_panel_user", link.id,
                    "mac", link.panel.mac(), "name", "Lock " + serial, "serial", serial, "lockChain", new JsonArray());
            account.locks.add(lock);
            return json(201, lock);
        });
        server.route("DELETE", "/assa/lock/*/", call -> {
            CloudState.Account account = registered(call);
            account.locks.remove(found(CloudState.find(account.locks, "id", call.arg(0))));
            return noContent();
        });
        server.route("GET", "/assa/access_request/", call -> json(200, obj("result", Json.arr(registered(call).accessRequests))));
        server.route("GET", "/assa/access_request/*/", call -> json(200, obj("result", accessRequest(call))));
        server.route("PATCH", "/assa/access_request/*/", call -> {
            JsonObject request = accessRequest(call);
            String lockId = Json.string(call.json(), "lock_id");
            if (lockId == null || CloudState.find(call.account.locks, "id", lockId) == null) {
                throw Failure.badRequest("lock_id", "Unknown lock.");
            }
            request.addProperty("lockId", lockId);
            request.addProperty("access_granted", Json.time(System.currentTimeMillis()));
            request.addProperty("rejected", false);
            request.addProperty("grant_token", "grant-" + state.newId());
            return json(200, request);
        });
        server.route("DELETE", "/assa/access_request/*/", call -> {
            accessRequest(call).addProperty("rejected", true);
            return noContent();
        });

        // ------------------------------------------------------------ IP cameras
        server.route("GET", "/camera/*/", call -> json(200, server.page(call, server.panel(call, 0).cameras, 20)));
        server.route("POST", "/camera/*/", call -> {
            CloudState.Panel panel = server.panel(call, 0);
            JsonObject sent = call.json();
            String deviceId = Json.string(sent, "device_id");
            String name = Json.string(sent, "name");
            if (deviceId == null || deviceId.isEmpty()) throw Failure.badRequest("device_id", "This field is required.");
            if (camera(panel, deviceId) != null) throw Failure.badRequest("device_id", "This camera is already registered.");
            int id = state.newId();
            String uid = "uid-" + id;
            panel.cameras.add(obj("id", id, "name", name, "panel_id", panel.id, "device_name", name,
                    "created", Json.time(System.currentTimeMillis()), "device", obj("device_id", deviceId, "device_uid", uid,
                            "device_name", name, "device_display_name", name, "online", true, "streaming", true,
                            "recording", false, "recent_thumb_url", state.base + "/media/pictures/thumb-" + uid + ".png",
                            "registration_date", System.currentTimeMillis(), "firmware", obj("upgrade_confirmation_needed", false),
                            "user_data", new JsonObject())));
            return json(201, obj("message", "Camera registered.", "api", obj("key", "key-" + uid, "secret", "secret-" + uid),
                    "rest_url", state.base, "ws_entry_point", state.base.replaceFirst("^http", "ws") + "/camera/ws/" + uid));
        });
        server.route("PATCH", "/camera/*/*/", call -> {
            JsonObject camera = found(camera(server.panel(call, 0), call.arg(1)));
            String name = Json.string(call.json(), "name");
            if (name != null) {
                camera.addProperty("name", name);
                camera.addProperty("device_name", name);
                camera.getAsJsonObject("device").addProperty("device_display_name", name);
            }
            return json(200, obj("message", "Camera updated."));
        });
        server.route("PUT", "/camera/*/*/", call -> {
            JsonObject device = found(camera(server.panel(call, 0), call.arg(1))).getAsJsonObject("device");
            device.getAsJsonObject("firmware").addProperty("upgrade_confirmation_needed", false);
            return json(200, obj("message", "Upgrade started."));
        });
        server.route("DELETE", "/camera/*/*/", call -> {
            CloudState.Panel panel = server.panel(call, 0);
            JsonObject camera = found(camera(panel, call.arg(1)));
            panel.cameras.remove(camera);
            panel.videoEvents.removeIf(event -> call.arg(1).equals(Json.string(event, "device_uid")));
            return noContent();
        });
        server.route("POST", "/camera/*/*/arm/", call -> setCamera(server, call, "recording", true));
        server.route("DELETE", "/camera/*/*/arm/", call -> setCamera(server, call, "recording", false));
        server.route("POST", "/camera/*/*/roi/", call -> {
            JsonObject device = found(camera(server.panel(call, 0), call.arg(1))).getAsJsonObject("device");
            JsonObject sent = call.json();
            device.getAsJsonObject("user_data").add("roi_current", obj("left-top-corner-x-fraction", sent.get("left"),
                    "left-top-corner-y-fraction", sent.get("top"), "size-fraction", sent.get("size")));
            return json(200, obj("message", "Zoomed in."));
        });
        server.route("DELETE", "/camera/*/*/roi/", call -> {
            JsonObject device = found(camera(server.panel(call, 0), call.arg(1))).getAsJsonObject("device");
            device.getAsJsonObject("user_data").remove("roi_current");
            return json(200, obj("message", "Zoomed out."));
        });
        server.route("PUT", "/camera/*/*/audio/", call -> {
            JsonObject device = found(camera(server.panel(call, 0), call.arg(1))).getAsJsonObject("device");
            if (call.body.isEmpty()) throw Failure.badRequest("audio", "No file was submitted.");
            device.addProperty("last_audio_bytes", call.body.length());
            return json(200, obj("message", "Audio sent."));
        });
        server.route("GET", "/camera/*/*/stream/*/", call -> {
            JsonObject device = found(camera(server.panel(call, 0), call.arg(1))).getAsJsonObject("device");
            if (!Json.bool(device, "online")) throw Failure.notAcceptable("The camera is offline.");
            return json(200, stream(state.base + "/media/streams/" + call.arg(1) + "/live." + call.arg(2)));
        });
        server.route("GET", "/camera/*/*/videoevents/", call -> {
            CloudState.Panel panel = server.panel(call, 0);
            JsonObject device = found(camera(panel, call.arg(1))).getAsJsonObject("device");
            List<JsonObject> events = new ArrayList<>();
            for (JsonObject event : panel.videoEvents) {
                if (Json.string(device, "device_uid").equals(Json.string(event, "device_uid"))) events.add(event);
            }
            return json(200, server.page(call, events, 20));
        });
        server.route("GET", "/camera/videoevents/*/*/stream/", call -> {
            JsonObject event = videoEvent(state, call);
            for (com.google.gson.JsonElement video : event.getAsJsonArray("videos")) {
                if (call.arg(1).equals(Json.string(video.getAsJsonObject(), "name"))) {
                    return json(200, stream(state.base + "/media/videos/" + call.arg(0) + "/" + call.arg(1)));
                }
            }
            throw Failure.notFound();
        });

        // What the stream and video URLs serve: a second of silence (WAV) that the app's player loads.
        server.openRoute("GET", "/media/streams/*/*", call -> CloudServer.bytes("audio/wav", silence()));
        server.openRoute("GET", "/media/videos/*/*", call -> CloudServer.bytes("audio/wav", silence()));

        // ------------------------------------------------------------ smart plugs
        server.route("GET", "/iot/*/", call -> json(200, server.page(call, server.panel(call, 0).iotDevices, 20)));
        server.route("POST", "/iot/*/", call -> {
            CloudState.Panel panel = server.panel(call, 0);
            JsonObject sent = call.json();
            String mac = Json.string(sent, "mac");
            if (mac == null || mac.isEmpty()) throw Failure.badRequest("mac", "This field is required.");
            if (CloudState.find(panel.iotDevices, "mac", mac) != null) throw Failure.badRequest("mac", "This device is already registered.");
            JsonObject device = obj("id", state.newId(), "name", mac, "mac", mac, "online", true,
                    "nodes", obj("switch", obj("on", "false")));
            Json.merge(device, sent, "id", "online", "nodes");
            panel.iotDevices.add(device);
            return json(201, device);
        });
        server.route("POST", "/iot/*/*/", call -> {
            JsonObject device = found(CloudState.find(server.panel(call, 0).iotDevices, "mac", call.arg(1)));
            JsonObject sent = call.json();
            String node = Json.string(sent, "node");
            String property = Json.string(sent, "property");
            if (node == null || property == null || !sent.has("value")) throw Failure.badRequest("node", "node, property and value are required.");
            JsonObject nodes = device.getAsJsonObject("nodes");
            if (!nodes.has(node)) nodes.add(node, new JsonObject());
            nodes.getAsJsonObject(node).addProperty(property, Json.string(sent, "value"));
            return json(200, device);
        });
        server.route("GET", "/iot/*/*/nodes/", call ->
                json(200, found(CloudState.find(server.panel(call, 0).iotDevices, "mac", call.arg(1))).get("nodes")));
        server.route("DELETE", "/iot/*/*/", call -> {
            CloudState.Panel panel = server.panel(call, 0);
            panel.iotDevices.remove(found(CloudState.find(panel.iotDevices, "mac", call.arg(1))));
            return noContent();
        });

        // ------------------------------------------------------------ GPS trackers (by panel MAC)
        server.route("GET", "/tracker/*/", call -> json(200, server.page(call, panelByMac(state, call).trackers, 50)));
        server.route("PATCH", "/tracker/*/*/", call -> {
            JsonObject tracker = found(CloudState.find(panelByMac(state, call).trackers, "imei", call.arg(1)));
            Json.merge(tracker, call.json(), "imei", "device", "updated");
            return json(200, tracker);
        });
    }

    private static CloudState.Account registered(Call call) {
        if (call.account.assa == null) throw Failure.forbidden("This user is not registered for locks.");
        return call.account;
    }

    private static JsonObject accessRequest(Call call) {
        return found(CloudState.find(registered(call).accessRequests, "accessRequestId", call.arg(0)));
    }

    /** A camera of the panel by its device id or its device uid (the app names it by either). */
    private static JsonObject camera(CloudState.Panel panel, String id) {
        for (JsonObject camera : panel.cameras) {
            JsonObject device = camera.getAsJsonObject("device");
            if (id.equals(Json.string(device, "device_id")) || id.equals(Json.string(device, "device_uid"))) return camera;
        }
        return null;
    }

    private static okhttp3.mockwebserver.MockResponse setCamera(CloudServer server, Call call, String name, boolean value) {
        JsonObject device = found(camera(server.panel(call, 0), call.arg(1))).getAsJsonObject("device");
        device.addProperty(name, value);
        return json(200, obj("message", value ? "Camera armed." : "Camera disarmed."));
    }

    private static JsonObject videoEvent(CloudState state, Call call) {
        for (CloudState.Link link : state.links) {
            if (link.account != call.account) continue;
            JsonObject event = CloudState.find(link.panel.videoEvents, "id", call.arg(0));
            if (event != null) return event;
        }
        throw Failure.notFound();
    }

    private static byte[] silence() {
        int rate = 8000;
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + rate * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + rate * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(rate * 2);
        return wav.array();
    }

    private static JsonObject stream(String url) {
        return obj("smil", obj("main", obj("url", url, "width", 1280, "height", 720, "bitrate", 1500000)));
    }

    private static CloudState.Panel panelByMac(CloudState state, Call call) {
        for (CloudState.Link link : state.links) {
            if (link.account == call.account && link.panel.mac().equalsIgnoreCase(call.arg(0))) return link.panel;
        }
        throw Failure.notFound();
    }
}
