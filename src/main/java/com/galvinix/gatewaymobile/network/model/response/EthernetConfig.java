/*
 * Ethernet settings as delivered by the server: the enabled and DHCP flags, static IP, subnet
 * mask, gateway, DNS server and a remote control port. The fields are private and have only
 * getters, so the app reads this object but cannot edit it, while Gson still fills the fields by
 * reflection.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

public class EthernetConfig {

    @SerializedName("id")
    private String id;

    /**
     * A missing enabled key reads as false, the same value as an interface reported as disabled.
     */
    @SerializedName("enabled")
    private boolean enabled;

    @SerializedName("gateway")
    private String gateway;

    @SerializedName("dhcp")
    private boolean dhcp;

    @SerializedName("static_ip")
    private String staticIp;

    @SerializedName("subnet_mask")
    private String subnetMask;

    /**
     * This is a primitive int, so a missing key yields port 0 rather than null.
     */
    @SerializedName("remote_control_port")
    private int remoteControlPort;

    @SerializedName("dns_server")
    private String dnsServer;

    public int getRemoteControlPort() {
        return remoteControlPort;
    }

    public String getStaticIp() {
        return staticIp;
    }

    public String getDnsServer() {
        return dnsServer;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public String getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getGateway() {
        return gateway;
    }

    public boolean isDhcp() {
        return dhcp;
    }
}
