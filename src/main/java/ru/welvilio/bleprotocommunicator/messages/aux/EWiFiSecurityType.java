/*
 * Wi-Fi security modes keyed by numeric code.
 */
package ru.welvilio.bleprotocommunicator.messages.aux;

public enum EWiFiSecurityType
{
    NO_SECURITY (0),
    WEP         (1),
    WPA_PSK     (2),
    WPA_ENT     (3),
    WPA2_PSK    (4),
    WPA2_ENT    (5),

    // Internal value, returned for unrecognized codes
    UNKNOWN     (100)
    ;

    public final int value;

    EWiFiSecurityType (final int value)
    {
        this.value = value;
    }

    /**
     * Unlike the other code enums here, an unmatched number such as 7 maps to UNKNOWN rather than
     * null, so the result is never null.
     */
    public static EWiFiSecurityType fromInt (int val)
    {
        for (EWiFiSecurityType t : values ())
            if (t.value == val)
                return t;
        return UNKNOWN;
    }
}
