/*
 * Stand-in for the alarm cloud server: the add-device wizard (devices added by code, the devices
 * a panel has found, DECT pairing in stages).
 */
package stubs.server;

import com.google.gson.JsonObject;

import static stubs.server.CloudServer.json;
import static stubs.server.Json.obj;

final class WizardRoutes {

    /** The stages a DECT pairing goes through after it starts. */
    static final int LAST_DECT_STAGE = 3;

    private WizardRoutes() {
    }

    static void register(CloudServer server) {
        CloudState state = server.state;

        server.route("GET", "/wizard/*/devices/", call -> json(200, Json.arr(server.connectedPanel(call, 0).wizardDevices)));
        server.route("POST", "/wizard/*/devices/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            JsonObject sent = call.json();
            String code = Json.string(sent, "code");
            String[] parts = code == null ? new String[0] : code.split("-");
            if (parts.length < 5) throw Failure.badRequest("code", "Enter a valid device code.");
            int type;
            try {
                type = Integer.parseInt(parts[2].replaceAll("^[RD]", ""), 16);
            } catch (NumberFormatException e) {
                throw Failure.badRequest("code", "Enter a valid device code.");
            }
            String deviceId = parts[4].length() > 4 ? parts[4].substring(3) : parts[4];
            if (CloudState.find(panel.wizardDevices, "device_id", deviceId) != null) {
                throw Failure.badRequest("code", "This device is already added.");
            }
            String name = Json.string(sent, "name");
            JsonObject device = obj("device_id", deviceId, "code", code, "type", type, "name", name, "dect_id", null);
            Json.merge(device, sent, "device_id", "type", "dect_id");
            panel.wizardDevices.add(device);
            int zoneId = 0;
            while (panel.zone(zoneId) != null) zoneId++;
            JsonObject zone = CloudState.zone(zoneId, name == null ? "Zone " + (zoneId + 1) : name, type,
                    panel.areas.get(0).get("id").getAsInt());
            panel.zones.add(zone);
            panel.newDevices.add(deviceId, obj("state", 1, "config", obj("name", zone.get("name"), "type", type, "zone", zoneId)));
            return json(201, device);
        });
        server.route("GET", "/wizard/*/status/", call -> json(200, server.connectedPanel(call, 0).newDevices));
        server.route("DELETE", "/wizard/*/status/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            panel.newDevices = new JsonObject();
            return json(200, panel.newDevices);
        });

        server.route("GET", "/panels/*/dect/", call -> json(200, Json.arr(server.connectedPanel(call, 0).dectDevices)));
        server.route("POST", "/wizard/*/dect/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            panel.dectLearning = true;
            return json(200, obj("status", "learning"));
        });
        server.route("GET", "/panels/*/dect/learn_state/*/", call -> {
            CloudState.Panel panel = server.connectedPanel(call, 0);
            int stage = call.id(1);
            if (!panel.dectLearning || stage < 1 || stage > LAST_DECT_STAGE) return json(200, obj("state", 0));
            // The stand-in's panel finds a device listening for pairing at once and goes through the stages.
            if (stage == LAST_DECT_STAGE) {
                panel.dectLearning = false;
                int id = state.newId();
                panel.dectDevices.add(obj("id", id, "name", "DECT device " + id,
                        "ipud", String.format("%02X:%02X:%02X:%02X:%02X", 2, 0, 0, id / 256 % 256, id % 256)));
            }
            return json(200, obj("state", stage));
        });
    }
}
