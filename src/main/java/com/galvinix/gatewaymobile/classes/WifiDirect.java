/*
 * Name, BSSID, signal level and security capabilities are fixed at construction; only the password
 * changes later, through setPassword. writeToParcel and the Parcel constructor are a pair that
 * both handle the five fields in one order, so adding or reordering a field means changing both,
 * or every later field reads back shifted.
 */
package com.galvinix.gatewaymobile.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Wi-Fi network found by a scan, with the password the user typed for it (null for an open
 * network). Parcelable, so it travels in broadcast extras.
 */
public class WifiDirect implements Parcelable {

    private final String name;
    private final String bssid;
    private final int level;
    private final String capabilities;
    private String password;

    public WifiDirect(String name, String bssid, int level, String capabilities) {
        this.name = name;
        this.bssid = bssid;
        this.level = level;
        this.capabilities = capabilities;
    }

    /**
     * Reads in exactly the order writeToParcel writes. The password comes back null when none was
     * set, as writeString accepts null.
     */
    protected WifiDirect(Parcel in) {
        name = in.readString();
        bssid = in.readString();
        level = in.readInt();
        capabilities = in.readString();
        password = in.readString();
    }

    /**
     * The platform rebuilds instances from a Parcel through this field, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<WifiDirect> CREATOR = new Creator<WifiDirect>() {
        @Override
        public WifiDirect createFromParcel(Parcel in) {
            return new WifiDirect(in);
        }

        @Override
        public WifiDirect[] newArray(int size) {
            return new WifiDirect[size];
        }
    };

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(bssid);
        dest.writeInt(level);
        dest.writeString(capabilities);
        dest.writeString(password);
    }
}
