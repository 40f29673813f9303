/*
 * Models one JSON message pushed over a socket connection, parsed with Gson: a type string plus a
 * nested data payload. The payload describes a panel event and carries an embedded panel
 * description and two notification-target lists, each defined as a static nested class here. Every
 * field is public and mutable and maps to a snake_case JSON key through @SerializedName. The
 * @Expose marks matter only if the Gson instance was built to skip unmarked fields.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SocketResponse {

    @SerializedName("type")
    @Expose
    public String type;

    /**
     * Stays null when the message has no "data" key, so callers must check it before reading event
     * fields.
     */
    @SerializedName("data")
    @Expose
    public Data data;

    /**
     * All numeric fields are boxed, so a key that is missing or null leaves null rather than 0.
     */
    public static class Data {
        @SerializedName("id")
        @Expose
        public Integer id;

        @SerializedName("control_panel")
        @Expose
        public Integer controlPanel;

        @SerializedName("control_panel_info")
        @Expose
        public ControlPanelInfo controlPanelInfo;

        @SerializedName("area")
        @Expose
        public Integer area;

        @SerializedName("cid")
        @Expose
        public Integer cid;

        @SerializedName("zone")
        @Expose
        public Integer zone;

        @SerializedName("account")
        @Expose
        public String account;

        @SerializedName("panel_time")
        @Expose
        public String panelTime;

        @SerializedName("text")
        @Expose
        public String text;

        /**
         * Declared as Object, so Gson picks the Java type from the JSON shape: a string becomes
         * String, an object a map, an array a List, and any number a Double (7 arrives as 7.0).
         */
        @SerializedName("string1")
        @Expose
        public Object string1;

        @SerializedName("string2")
        @Expose
        public Object string2;

        /**
         * The explicit null initializer only documents the default; with no "pictures" key the
         * list stays null, not empty.
         */
        @SerializedName("pictures")
        @Expose
        public List<Object> pictures = null;

        @SerializedName("groups")
        @Expose
        public List<String> groups = null;

        @SerializedName("notify_emails")
        @Expose
        public List<NotifyEmail> notifyEmails = null;

        @SerializedName("notify_arns")
        @Expose
        public List<NotifyArn> notifyArns = null;

        @SerializedName("received_via_control_panel")
        @Expose
        public Object receivedViaControlPanel;

        @SerializedName("created")
        @Expose
        public String created;
    }

    /**
     * Panel record nested under control_panel_info, while the sibling control_panel field carries
     * only an integer.
     */
    public static class ControlPanelInfo {

        @SerializedName("id")
        @Expose
        public Integer id;

        @SerializedName("group_id")
        @Expose
        public Integer groupId;

        @SerializedName("base_reporting_account")
        @Expose
        public String baseReportingAccount;

        @SerializedName("state")
        @Expose
        public String state;

        @SerializedName("state_full")
        @Expose
        public Integer stateFull;

        @SerializedName("host")
        @Expose
        public String host;

        @SerializedName("mac")
        @Expose
        public String mac;

        @SerializedName("version")
        @Expose
        public String version;

        @SerializedName("remote_access_password")
        @Expose
        public String remoteAccessPassword;

        @SerializedName("foreign_key")
        @Expose
        public Object foreignKey;

        /**
         * Float keeps about seven significant digits, so a JSON coordinate such as 34.7817683
         * loses its last digits when parsed.
         */
        @SerializedName("longitude")
        @Expose
        public Float longitude;

        @SerializedName("latitude")
        @Expose
        public Float latitude;

        @SerializedName("pair_type")
        @Expose
        public Integer pairType;

        @SerializedName("panic_enabled")
        @Expose
        public Boolean panicEnabled;
    }

    public static class NotifyArn {
        @SerializedName("cp_name")
        @Expose
        public String cpName;

        @SerializedName("arn")
        @Expose
        public String arn;
    }

    public static class NotifyEmail {
        @SerializedName("cp_name")
        @Expose
        public String cpName;

        @SerializedName("key")
        @Expose
        public String key;
    }
}
