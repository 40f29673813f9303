/*
 * Stand-in for the alarm cloud server: everything it holds, in memory, and the default state that
 * reset() seeds. Resources are kept in the JSON shapes the app parses, so a route answers with
 * what it holds and updates it from what it was sent.
 *
 * Default state (ids as the app sees them):
 * - account 1: user@example.com / secret123 (Dana Levi), all app permissions, registered for
 *   locks, one lock "lock-1" on panel 1 and one pending access request "ar-1".
 * - account 2: guest@example.com / guest123 (Guy Guest), no permissions, a non-superuser of panel 1.
 * - panel 1 "Home" (MAC 0013A1000001, remote password remote1, version 0.1.90), online:
 *   areas 1 "House" (exit delay 10 s, stay 5 s) and 2 "Garage" (no delay, not ready: zone 4 open);
 *   zones 0 Front door (magnet), 1 Living room (PIR, stay zone), 2 Hall camera (camera PIR),
 *   3 Kitchen sensor (temperature/humidity, readings every 15 min for 7 days), 4 Garage door
 *   (magnet, open, low battery); outputs 0 Garden lights (plug), 1 Front door lock (lock);
 *   keypad 0 Entrance keypad; panel users 1 Master (code 1234, all rights) and 2 Cleaner
 *   (code 5678, House only, no stay; users' areas are the app's 0-based positions, House 0);
 *   troubles wifi_fail and panel_tamper; events with an alarm that
 *   has two pictures; e-mail family@example.com; two report channels; two emergency phones;
 *   one schedule; IP camera CAMDEV0001 (uid uid-0001) with two video events; smart plug
 *   A4CF12000001; GPS tracker 356938035643809.
 * - panel 2 "Office" (MAC 0013A1000002), offline, linked to account 1: events only.
 * - panel 3 (MAC 0013A1000003, remote password remote3, user code 1111), online and not yet
 *   added to any account: for the add-panel wizard.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static stubs.server.Json.arr;
import static stubs.server.Json.obj;

public final class CloudState {

    /** The OAuth clients the app's builds send (id and secret), accepted as configured clients. */
    static final Map<String, String> CLIENTS = Map.of(
            "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET",
            "CLIENT_ID_PLACEHOLDER", "CLIENT_SECRET_PLACEHOLDER",
            "CLIENT_ID", "CLIENT_SECRET");
    static final int TOKEN_SECONDS = 36000;

    /**
     * Panel states and pair types as they go out in control_panel.state_full and pair_type: the
     * app's codes (global.Consts: states 0 and 1 offline, 2 online, 3 connected through pair_type).
     */
    public static final int STATE_FULL_OFFLINE = 0;
    public static final int STATE_FULL_ONLINE = 2;
    public static final int PAIR_TYPE_CLOUD = 1;

    /** Device type codes (the app's device type map). */
    static final int PIR = 49, MAGNET = 50, CAMERA = 55, TEMPERATURE_FLOOD_MAGNET = 60, PLUG = 87, KEYPAD = 152, LOCK = 161;

    public static final class Account {
        public int pk;
        public String email;
        public String password;
        public String firstName;
        public String lastName;
        public JsonArray permissions = new JsonArray();
        /** The lock-service registration, or null while the account is not registered there. */
        public JsonObject assa;
        public final List<JsonObject> locks = new ArrayList<>();
        public final List<JsonObject> accessRequests = new ArrayList<>();
        public final List<String> fcmTokens = new ArrayList<>();
        public Integer acceptedTos;
        /** The panel the app last connected to through PUT /api/personal/access/connect, whose configuration it reads. */
        public Panel accessPanel;

        JsonObject json() {
            return obj("pk", pk, "username", email, "email", email, "first_name", firstName,
                    "last_name", lastName, "permissions", permissions.deepCopy());
        }
    }

    /** One account's access to one panel (the app's "panel_users" record). */
    public static final class Link {
        public int id;
        public Account account;
        public Panel panel;
        /** name, user_code, is_superuser, receive_pictures, notification_language, notifications_filter. */
        public JsonObject settings;
    }

    public static final class Panel {
        public final int id;
        /** The control_panel fields: id, mac, remote_access_password, version, pair_type, ... */
        public final JsonObject info;
        /** Whether the panel is on the network at all, and whether it holds a session with the cloud now. */
        public boolean online;
        public boolean connected;
        public int connectionInterface = 1;
        public final List<JsonObject> areas = new ArrayList<>();
        public final List<JsonObject> zones = new ArrayList<>();
        public final List<JsonObject> outputs = new ArrayList<>();
        public final List<JsonObject> keypads = new ArrayList<>();
        public final List<JsonObject> users = new ArrayList<>();
        public final List<JsonObject> events = new ArrayList<>();
        public final List<JsonObject> pictures = new ArrayList<>();
        public final List<JsonObject> emails = new ArrayList<>();
        public final List<JsonObject> reportChannels = new ArrayList<>();
        public final List<JsonObject> schedules = new ArrayList<>();
        public final List<JsonObject> cameras = new ArrayList<>();
        public final List<JsonObject> videoEvents = new ArrayList<>();
        public final List<JsonObject> iotDevices = new ArrayList<>();
        public final List<JsonObject> trackers = new ArrayList<>();
        public final List<JsonObject> wizardDevices = new ArrayList<>();
        public final List<JsonObject> dectDevices = new ArrayList<>();
        /** Readings of measuring zones: {zone, interface, kind, value, time}. */
        public final List<JsonObject> readings = new ArrayList<>();
        public JsonObject troubles = new JsonObject();
        public JsonObject emergencyPhones = obj("phone", new JsonArray());
        public final Map<String, JsonObject> modules = new LinkedHashMap<>();
        /** Devices the panel found and has not yet been told to forget, by key. */
        public JsonObject newDevices = new JsonObject();
        public String maintenanceUntil;
        /** The panel user whose access tag the panel is learning, or null. */
        public Integer learningTagOf;
        public boolean dectLearning;
        /** Where the phone was when it last sent a panic: {latitude, longitude}. */
        public JsonObject lastPanicPoint;

        Panel(int id, String mac, String remotePassword, String version) {
            this.id = id;
            this.info = obj("id", id, "mac", mac, "remote_access_password", remotePassword, "version", version,
                    "pair_type", PAIR_TYPE_CLOUD, "last_keep_alive", null,
                    "panic_enabled", true, "latitude", null, "longitude", null);
        }

        /** The control_panel object as the app reads it; state_full follows the connection. */
        public JsonObject controlPanel() {
            JsonObject json = info.deepCopy();
            json.addProperty("state_full", connected ? STATE_FULL_ONLINE : STATE_FULL_OFFLINE);
            return json;
        }

        public String mac() {
            return info.get("mac").getAsString();
        }

        /**
         * For tests: the panel's link to the cloud drops while it stays on the network. What the
         * panel must answer gets 502 until the app connects to it again; no dial-back.
         */
        public void dropCloudLink() {
            connected = false;
        }

        public JsonObject area(int id) {
            return find(areas, id);
        }

        public JsonObject zone(int id) {
            return find(zones, id);
        }

        public JsonObject output(int id) {
            return find(outputs, id);
        }

        public JsonObject user(int id) {
            return find(users, id);
        }
    }

    public final List<Account> accounts = new ArrayList<>();
    public final List<Link> links = new ArrayList<>();
    public final Map<Integer, Panel> panels = new LinkedHashMap<>();
    public final Map<String, Token> tokens = new HashMap<>();
    /** Image bytes of every picture, by picture id. */
    public final Map<Integer, byte[]> images = new HashMap<>();
    /** Password reset e-mails sent: {email, sent}. */
    public final List<JsonObject> sentMails = new ArrayList<>();
    /** Locations posted by the phone, by push token. */
    public final Map<String, List<JsonObject>> locations = new HashMap<>();
    public JsonObject termsOfService;
    String base;
    private int nextId = 1000;

    static final class Token {
        final Account account;
        final long expiresAt;
        final boolean refresh;

        Token(Account account, long expiresAt, boolean refresh) {
            this.account = account;
            this.expiresAt = expiresAt;
            this.refresh = refresh;
        }
    }

    int newId() {
        return nextId++;
    }

    static JsonObject find(List<JsonObject> items, int id) {
        for (JsonObject item : items) {
            if (item.has("id") && item.get("id").getAsInt() == id) return item;
        }
        return null;
    }

    static JsonObject find(List<JsonObject> items, String name, String value) {
        for (JsonObject item : items) {
            if (value.equals(Json.string(item, name))) return item;
        }
        return null;
    }

    public Account account(String email) {
        for (Account account : accounts) {
            if (account.email.equalsIgnoreCase(email)) return account;
        }
        return null;
    }

    public Panel panel(int id) {
        return panels.get(id);
    }

    public Link link(Account account, Panel panel) {
        for (Link link : links) {
            if (link.account == account && link.panel == panel) return link;
        }
        return null;
    }

    /** Makes an access token (and, when asked, a refresh token) for the account. */
    JsonObject grant(Account account) {
        String access = "at-" + java.util.UUID.randomUUID();
        String refresh = "rt-" + java.util.UUID.randomUUID();
        tokens.put(access, new Token(account, System.currentTimeMillis() + TOKEN_SECONDS * 1000L, false));
        tokens.put(refresh, new Token(account, Long.MAX_VALUE, true));
        return obj("access_token", access, "token_type", "Bearer", "expires_in", TOKEN_SECONDS,
                "refresh_token", refresh, "scope", "read write");
    }

    /** Lets every access token run out, as after a long pause; refresh tokens stay valid. */
    public synchronized void expireAccessTokens() {
        tokens.replaceAll((key, token) -> token.refresh ? token : new Token(token.account, 0, false));
    }

    /** A small solid picture, as a camera zone would upload it. */
    byte[] picture(Color color) {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** Stores a picture taken by a camera zone and returns it in the app's shape. */
    JsonObject addPicture(Panel panel, JsonObject zone, int type, Integer event, int index, int total, long time) {
        int id = newId();
        images.put(id, picture(type == 1 ? new Color(200, 40, 40) : new Color(40, 90, 200)));
        JsonObject picture = obj("id", id, "created", Json.time(time), "panel_time", Json.time(time),
                "url", base + "/media/pictures/" + id + ".png", "zone", zone.get("id").getAsInt(),
                "zone_name", Json.string(zone, "name"), "control_panel", panel.id, "event", event,
                "type", type, "key", "pictures/" + id + ".png", "frame", index, "pic_index", index,
                "pic_total", total, "area", zone.getAsJsonArray("areas").get(0).getAsInt());
        panel.pictures.add(0, picture);
        return picture;
    }

    /** Records an event of the panel (newest first) and returns it. */
    JsonObject addEvent(Panel panel, int cid, String text, Integer area, Integer zone, JsonArray pictures, long time) {
        JsonObject event = obj("id", newId(), "created", Json.time(time), "panel_time", Json.time(time), "cid", cid,
                "text", text, "control_panel", panel.id, "received_via_control_panel", panel.id,
                "pictures", pictures == null ? new JsonArray() : pictures, "groups", new JsonArray(),
                "string1", "", "string2", "");
        if (zone != null) event.addProperty("zone", zone);
        if (area != null) event.addProperty("area", area);
        panel.events.add(0, event);
        return event;
    }

    /** Empties the state and lays down the default state described at the top of this file. */
    void seed(String base) {
        this.base = base;
        accounts.clear();
        links.clear();
        panels.clear();
        tokens.clear();
        images.clear();
        sentMails.clear();
        locations.clear();
        nextId = 1000;
        termsOfService = obj("id", 1, "url", base + "/tos/1/");
        long now = System.currentTimeMillis();
        long hour = 3600_000L;

        Account user = account(1, "user@example.com", "secret123", "Dana", "Levi");
        user.permissions = arr("wizard.can_access_wizard", "management.app_view_ip_camera",
                "management.ios_app_cto_rights", "management.app_view_devices");
        Account guest = account(2, "guest@example.com", "guest123", "Guy", "Guest");

        Panel home = new Panel(1, "0013A1000001", "remote1", "0.1.90");
        home.online = true;
        home.connected = true;
        home.info.addProperty("last_keep_alive", Json.time(now));
        home.info.addProperty("latitude", 32.0853);
        home.info.addProperty("longitude", 34.7818);
        home.areas.add(area(1, "House", 10, 5));
        home.areas.add(area(2, "Garage", 0, 0));
        home.zones.add(zone(0, "Front door", MAGNET, 1));
        JsonObject living = zone(1, "Living room", PIR, 1);
        living.addProperty("stay_mode_zone", true);
        home.zones.add(living);
        home.zones.add(zone(2, "Hall camera", CAMERA, 1));
        home.zones.add(zone(3, "Kitchen sensor", TEMPERATURE_FLOOD_MAGNET, 1));
        JsonObject garage = zone(4, "Garage door", MAGNET, 2);
        garage.addProperty("state", true);
        garage.addProperty("battery_low", true);
        home.zones.add(garage);
        home.outputs.add(output(0, "Garden lights", PLUG));
        home.outputs.add(output(1, "Front door lock", LOCK));
        home.keypads.add(obj("id", 0, "name", "Entrance keypad", "type", KEYPAD, "device_id", 3001, "rssi", 7,
                "rssi_bars", 4, "rssi_unit", "dBm", "active", true, "missing", false, "battery_low", false,
                "tamper_alarm", false, "temperature", 22, "state", false, "hardware_version", "1.0",
                "software_version", "2.1"));
        home.users.add(panelUser(1, "Master", "1234", arr(0, 1), true, true, true));
        home.users.add(panelUser(2, "Cleaner", "5678", arr(0), true, true, false));
        home.troubles = troubles();
        home.troubles.addProperty("wifi_fail", true);
        home.troubles.addProperty("panel_tamper", true);
        for (int i = 0; i < 7 * 24 * 4; i++) {
            long time = now - i * 15 * 60_000L;
            home.readings.add(0, obj("zone", 3, "interface", 1, "kind", "temperature", "value", 2150 + (i % 24) * 10, "time", time));
            home.readings.add(0, obj("zone", 3, "interface", 2, "kind", "humidity", "value", 4500 + (i % 12) * 50, "time", time));
        }
        addEvent(home, 3401, "Area armed", 1, null, null, now - 50 * hour);
        addEvent(home, 1401, "Area disarmed", 1, null, null, now - 40 * hour);
        JsonObject alarm = addEvent(home, 1130, "Burglary alarm", 1, 2, null, now - 30 * hour);
        JsonArray alarmPictures = arr(addPicture(home, home.zone(2), 1, alarm.get("id").getAsInt(), 1, 2, now - 30 * hour),
                addPicture(home, home.zone(2), 1, alarm.get("id").getAsInt(), 2, 2, now - 30 * hour));
        alarm.add("pictures", alarmPictures);
        addEvent(home, 1401, "Area disarmed", 1, null, null, now - 29 * hour);
        addEvent(home, 1302, "Low battery", 2, 4, null, now - 20 * hour);
        home.emails.add(obj("id", 1, "key", "family@example.com", "notifications_filter", filter(true),
                "notify_cids", new JsonArray(), "receive_pictures", true, "control_panel_user", null));
        home.reportChannels.add(obj("id", 1, "destination", "+15550001", "active", true, "type", 3));
        home.reportChannels.add(obj("id", 2, "destination", "+15550002", "active", false, "type", 4));
        home.emergencyPhones = obj("phone", arr("+15550100", "+15550101"));
        home.schedules.add(obj("id", 1, "timezone", "UTC", "hour", 22, "minute", 0, "disabled", false,
                "days_of_week", arr(0, 1, 2, 3, 4, 5, 6), "params", obj("area_ids", arr(1)),
                "created", Json.time(now - 100 * hour), "updated", Json.time(now - 100 * hour),
                "action", "area__arm", "next_schedule", null));
        home.modules.put("ethernet", obj("id", "eth0", "ip", "192.0.2.10", "gateway", "192.0.2.1", "mask", "255.255.255.0",
                "mac", "0013A1000001", "dns", "192.0.2.1"));
        home.modules.put("wifi", obj("id", "wlan0", "ip", "192.0.2.11", "gateway", "192.0.2.1", "mask", "255.255.255.0",
                "mac", "0013A1000011", "dns", "192.0.2.1", "rssi", -55, "ssid", "HomeNet"));
        home.modules.put("gsm", obj("id", "gsm0", "status", 1, "status_desc", "Registered", "ip", "198.51.100.7",
                "mask", "255.255.255.255", "gateway", "198.51.100.1", "dns", "198.51.100.1", "rssi", -70,
                "provider", "Example Mobile", "imei", "356938035643801", "net", "4G", "band", "B3"));
        home.modules.put("radio", obj("id", "radio0", "module_id", 1, "module_hw", "RF-1", "hardware_version", "1.2",
                "software_version", "3.4", "freq", 868000000));
        JsonObject camera = obj("id", 1, "name", "Porch camera", "panel_id", 1, "device_name", "Porch camera",
                "created", Json.time(now - 200 * hour), "device", obj("device_id", "CAMDEV0001", "device_uid", "uid-0001",
                        "device_name", "Porch camera", "device_display_name", "Porch camera", "online", true,
                        "streaming", true, "recording", false, "recent_thumb_url", base + "/media/pictures/thumb-uid-0001.png",
                        "registration_date", now - 200 * hour, "hardware", obj("camera_model", "IPC-1",
                                "serial_number", "SN0001", "firmware_version", "1.0.0"),
                        "firmware", obj("upgrade_confirmation_needed", false), "user_data", new JsonObject()));
        home.cameras.add(camera);
        String thumbnail = java.util.Base64.getEncoder().encodeToString(picture(Color.GRAY));
        home.videoEvents.add(obj("id", "ve-1", "device_id", "CAMDEV0001", "device_uid", "uid-0001",
                "created", Json.time(now - 5 * hour), "timestamp", now - 5 * hour, "thumbnail_base64", thumbnail,
                "device", obj("device_display_name", "Porch camera"), "videos", arr(obj("name", "clip-1.mp4", "duration", 12))));
        home.videoEvents.add(obj("id", "ve-2", "device_id", "CAMDEV0001", "device_uid", "uid-0001",
                "created", Json.time(now - 2 * hour), "timestamp", now - 2 * hour, "thumbnail_base64", thumbnail,
                "device", obj("device_display_name", "Porch camera"), "videos", arr(obj("name", "clip-2.mp4", "duration", 8))));
        home.iotDevices.add(obj("id", 1, "name", "Desk plug", "mac", "A4CF12000001", "type", "plug", "online", true,
                "nodes", obj("switch", obj("on", "false"))));
        home.trackers.add(obj("imei", "356938035643809", "name", "Car", "device", obj("online", true,
                "device_data", obj("battery_percentage", 80, "power_connected", false, "lat", 32.08, "lng", 34.78)),
                "updated", Json.time(now - hour)));
        panels.put(home.id, home);

        Panel office = new Panel(2, "0013A1000002", "remote2", "0.1.80");
        office.areas.add(area(1, "Office", 0, 0));
        office.zones.add(zone(0, "Office door", MAGNET, 1));
        office.users.add(panelUser(1, "Master", "4321", arr(0), true, true, true));
        office.troubles = troubles();
        addEvent(office, 3401, "Area armed", 1, null, null, now - 10 * hour);
        panels.put(office.id, office);

        Panel spare = new Panel(3, "0013A1000003", "remote3", "0.1.90");
        spare.online = true;
        spare.connected = true;
        spare.areas.add(area(1, "Flat", 0, 0));
        spare.zones.add(zone(0, "Flat door", MAGNET, 1));
        spare.users.add(panelUser(1, "Master", "1111", arr(0), true, true, true));
        spare.troubles = troubles();
        panels.put(spare.id, spare);

        link(1, user, home, "Home", "1234", true);
        link(2, user, office, "Office", "4321", true);
        link(3, guest, home, "Home", "5678", false);

        user.assa = obj("id", 1, "lockOwnerId", "owner-1", "locale", "en", "user", 1,
                "emailAddresses", arr(user.email), "phoneNumbers", new JsonArray(), "deleted", null);
        user.locks.add(obj("id", "lock-1", "control_panel", 1, "control_panel_user", 1, "mac", home.mac(),
                "name", "Front door", "serial", "1001", "lockChain",
                arr(obj("location", "Front door", "model", "Doorman", "lockingTechnology", "BLE", "portalType", "door"))));
        user.accessRequests.add(obj("accessRequestId", "ar-1", "lockId", "lock-1", "customerId", "cust-1",
                "serviceProviderId", "sp-1", "serviceProviderLabel", "Cleaning Co", "serviceDescription", "Weekly cleaning",
                "serviceDescriptionDetailURL", base + "/providers/sp-1/", "serviceAgreement", "Standard",
                "serviceProviderBranding", obj("logoURL", base + "/providers/sp-1/logo.png"),
                "accessTimeWindow", obj("startValidity", Json.time(now + 24 * hour), "endValidity", Json.time(now + 26 * hour)),
                "keyUsageTime", 7200, "validUntil", Json.time(now + 26 * hour), "access_granted", null, "rejected", null,
                "grant_token", null));
    }

    private Account account(int pk, String email, String password, String firstName, String lastName) {
        Account account = new Account();
        account.pk = pk;
        account.email = email;
        account.password = password;
        account.firstName = firstName;
        account.lastName = lastName;
        accounts.add(account);
        return account;
    }

    Link link(int id, Account account, Panel panel, String name, String userCode, boolean superuser) {
        Link link = new Link();
        link.id = id;
        link.account = account;
        link.panel = panel;
        link.settings = obj("name", name, "user_code", userCode, "is_superuser", superuser, "receive_pictures", true,
                "notification_language", "en", "notifications_filter", filter(true));
        links.add(link);
        return link;
    }

    static JsonObject filter(boolean on) {
        return obj("alarm", on, "arm", on, "configuration", on, "information", on, "take_picture", on,
                "troubles", on, "user_association", on);
    }

    static JsonObject area(int id, String name, int exitDelay, int stayExitDelay) {
        return obj("id", id, "name", name, "state", "disarmed", "ready_to_arm", true, "ready_to_stay", true,
                "zone_alarm", false, "zone24H_alarm", false, "exit_delay", exitDelay, "stay_exit_delay", stayExitDelay);
    }

    static JsonObject zone(int id, String name, int type, int area) {
        return obj("id", id, "name", name, "type", type, "device_id", 2000 + id, "areas", arr(area), "state", false,
                "bypass", false, "active", true, "battery_low", false, "tamper_alarm", false, "supervision_alarm", false,
                "sensor_watch_alarm", false, "zone_24H_alarm", false, "chime", false, "permanent_chime", false,
                "stay_mode_zone", false, "work_mode", 0, "link_type", 1, "rssi", 6, "rssi_bars", 4, "rssi_unit", "dBm",
                "temperature", 22, "canBypass", true, "campir", type == CAMERA, "arm_entry_delay", 15,
                "stay_entry_delay", 15, "hardware_version", "1.0", "software_version", "2.0", "dect_id", null);
    }

    static JsonObject output(int id, String name, int type) {
        return obj("id", id, "name", name, "type", type, "device_id", 4000 + id, "state", false, "active", true,
                "battery_low", false, "tamper_alarm", false, "monitor_alarm", false, "silent", false, "chime_mode", 0,
                "chime_timer", 0, "rssi", 5, "rssi_bars", 3, "rssi_unit", "dBm", "link_type", 1, "temperature", 21,
                "hardware_version", "1.0", "software_version", "2.0");
    }

    static JsonObject panelUser(int id, String name, String code, JsonArray areas, boolean arm, boolean disarm, boolean stay) {
        boolean master = id == 1;
        return obj("id", id, "name", name, "user_code", code, "phone_number", "", "active", true, "areas", areas,
                "arm", arm, "disarm", disarm, "stay", stay, "disarm_stay", disarm, "remote", true,
                "pendant_allow", false, "pendant_id", 0, "pendant_battery_low", false, "is_access_tag_user", false,
                "access_tag_id", null, "can_edit_himself", true, "can_edit_all_users", master);
    }

    static JsonObject troubles() {
        JsonObject troubles = new JsonObject();
        for (String name : new String[]{"mains_fail", "low_battery", "fuse_fail", "ethernet_fail", "wifi_fail",
                "can_bus_fail", "gprs_fail", "gsm_line_fail", "phone_line_fail", "rf_module_failure", "dect_fail",
                "sdcard_fail", "panel_tamper", "rf_jamming_alarm", "duress_alarm", "medical_alarm", "panic_alarm",
                "fire_alarm", "code_attempts_alarm", "license_over", "chime_is_off", "real_time_clock_status"}) {
            troubles.addProperty(name, false);
        }
        return troubles;
    }
}
