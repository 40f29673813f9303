package com.galvinix.gatewaymobile.classes;

import com.galvinix.gatewaymobile.global.GlobalMethods;

import java.util.ArrayList;

/**
 * State of the panel Wi-Fi setup over the panel's access point: the stage reached (0 scanning
 * for the panel, 1 joining its access point, 2 listing networks, 3 sending the chosen one, 4
 * done), the panel's access point and the networks found.
 */
public class AccessPointManage {

    private int stage;
    private String name;
    private int level;
    private String mac;
    private final ArrayList<WifiDirect> wifiDirects = new ArrayList<>();
    private WifiDirect wifiDirectSelected;

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
        GlobalMethods.setIntInPreference("apWifiStage", stage);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public ArrayList<WifiDirect> getWifiDirects() {
        return wifiDirects;
    }

    public void setWifiDirectSelected(WifiDirect wifiDirectSelected) {
        this.wifiDirectSelected = wifiDirectSelected;
    }
}
