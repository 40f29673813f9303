package com.galvinix.gatewaymobile.global;

import android.util.Pair;

import com.galvinix.gateway.suricataCore.util.UtilKt;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide constants. The panel "state_full" and "pair_type" codes are boxed, because callers
 * compare them with equals as well as with ==.
 */
public class Consts {

    public static final Integer STATE_FULL_OFFLINE1 = 0;
    public static final Integer STATE_FULL_OFFLINE2 = 1;
    public static final Integer STATE_FULL_ONLINE = 2;
    public static final Integer STATE_FULL_CONNECTED = 3;

    public static final Integer PAIR_TYPE_CONNECT_NONE = 0;
    public static final Integer PAIR_TYPE_CONNECT_CLOUD = 1;
    public static final Integer PAIR_TYPE_CONNECT_PC = 2;
    public static final Integer PAIR_TYPE_CONNECT_SAPI = 3;

    /** A panel reporting this version can't send a panic. */
    public static final String PANEL_VERSION_CANNOT_PANIC = "0.0.0";

    /**
     * When true, the add-panel wizard may have switched the phone to the panel's access point, so
     * the network is checked before the panel is added.
     */
    public static final boolean IS_CONFIGURE_WIFI_BEFORE_ADD_PANEL = true;

    /** Milliseconds the progress ring takes for one access-point stage. */
    public static final int AP_CONNECT_DURATION = 30000;

    public static final String notificationCrowId = "crow_notification_channel";
    public static final String notificationCrowAlarmId = "crow_alarm_notification_channel";

    /**
     * Device type code to a pair whose first element is the internal name (SDEVTYPE_PIR...): the
     * core's map. Callers read only the name, so the pair is raw.
     */
    @SuppressWarnings("rawtypes")
    public static final Map<Integer, Pair> deviceTypeCodeMap = new HashMap<>(UtilKt.getDeviceTypeCodeMap());
}
