/*
 * Carries the details for adding one panel: MAC, panel name, remote password and user code. They
 * are set either by the four-argument constructor or by the plain setters after the empty
 * constructor.
 */
package com.galvinix.gatewaymobile.classes;

public class AddPanelProcess {
    private String mac;
    private String panelName;
    private String remotePassword;
    private String userCode;

    public AddPanelProcess(String mac, String panelName, String remotePassword, String userCode) {
        this.mac = mac;
        this.panelName = panelName;
        this.remotePassword = remotePassword;
        this.userCode = userCode;
    }

    /**
     * Leaves all four fields null until the setters run.
     */
    public AddPanelProcess() {

    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getPanelName() {
        return panelName;
    }

    public void setPanelName(String panelName) {
        this.panelName = panelName;
    }

    public String getRemotePassword() {
        return remotePassword;
    }

    public void setRemotePassword(String remotePassword) {
        this.remotePassword = remotePassword;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }
}
