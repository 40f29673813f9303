/*
 * Callback surface for an add-device wizard. Callers move the wizard between steps with the
 * set...Mode methods, navigate with the goto methods, and start scanning, pairing, Wi-Fi panel
 * setup and camera permission requests. Every member except getRemoteMyActivity returns void, so a
 * caller gets no outcome back from these calls.
 */
package com.galvinix.gatewaymobile.interfaces;

import android.content.Context;

public interface CallToAddDeviceInterface {

    void getDevices();

    void loadNewDevices();

    void initWizard();

    void setStayMode();

    void setScannerMode();

    void setRoomSizeMode();

    void setFurSizeMode();

    void setPetSizeMode();

    void setIsPetMode();

    void setDeviceCodeMode();

    void setFinishSetupMode();

    void setCameraMode();

    void setDectPairingMode();

    void setAddPanelMode();

    void setNewDeviceMode();

    void gotoNewDevices();

    void gotoBack();

    void gotoBackPressed();

    void deleteNewDevices();

    void openWifiConfigPanel();

    void initDectPairing();

    void startScanner();

    void requestCameraPermission();

    Context getRemoteMyActivity();

    void toggleNextBtn(boolean isVisible);

    void startPairing();

    void cancelScannerMode();

    void returnToAreas();
}
