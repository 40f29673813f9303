/*
 * Bus message carrying a Wi-Fi security type, network name and password, with a field-by-field
 * comparison.
 */
package ru.welvilio.bleprotocommunicator.messages.aux;

import ru.welvilio.utils.messager.IBusMessage;

public class WiFiConfig implements IBusMessage
{
    public final EWiFiSecurityType wiFiSecurityType;
    public final String ssid;
    public final String pass;

    public WiFiConfig (EWiFiSecurityType type, String ssid, String pass)
    {
        this.wiFiSecurityType = type;
        this.ssid = ssid;
        this.pass = pass;
    }

    @Override
    public String getShortDesc ()
    {
        return WiFiConfig.class.getSimpleName ();
    }

    /**
     * Takes a WiFiConfig rather than an Object; obj must be non-null, since reading obj.ssid on
     * null throws NullPointerException.
     */
    public boolean equals (WiFiConfig obj)
    {
        // Each field matches when both sides are null or both are equal; security types are
        // compared by numeric value, and the first mismatch falls through to false.
        if ((this.ssid == null && obj.ssid == null) || (this.ssid != null && this.ssid.equals (obj.ssid)))
            if ((this.pass == null && obj.pass == null) || (this.pass != null && this.pass.equals (obj.pass)))
                if ((this.wiFiSecurityType == null && obj.wiFiSecurityType == null) || (this.wiFiSecurityType != null && obj.wiFiSecurityType != null && this.wiFiSecurityType.value == obj.wiFiSecurityType.value))
                    return true;
        return false;
    }
}
