/*
 * Control surface of the main screen. The set...Mode methods switch what is shown, the load...
 * methods fill screens, and further methods drive panel work such as connecting, arming, panic,
 * events, pictures, troubles, Wi-Fi setup and sign-out. Only seven members return a value:
 * getCurrentPicProcess, getStateMode, isOpenSettings, isPanic, canAccessAddDeviceWizard,
 * isWifiStateInitiated and getStatusByAreaIdInServer. These let callers query state the
 * implementer keeps. Failures are reported through separate void calls such as loadEventsFailed
 * and updateZonesFailed, not through return values.
 */
package com.galvinix.gatewaymobile.interfaces;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.galvinix.gatewaymobile.classes.Event;
import com.galvinix.gatewaymobile.fragments.FragmentSettings;
import com.galvinix.gatewaymobile.models.AreaModel;
import com.galvinix.gatewaymobile.models.PanelModel;
import com.galvinix.gatewaymobile.models.UserModel;
import com.galvinix.gatewaymobile.models.ZoneModel;

import java.util.ArrayList;
import java.util.List;

public interface CallToMainInterface {

    void setLoginMode();
    void setAddDeviceMode();
    void setAreasMode();
    void setZoneMode();
    void setDebugMode();
    void setUsersMode();
    void setTroubleMode();
    void setSysSettings();
    void setNotificationMode();
    void setOutputMode();
    void setSchedulesMode();
    void setKeypadMode();
    void setEventsMode();
    void setAddPanelMode();
    void setMeasurementGraphMode();
    void setConfigWifiPanelMode();
    void setUsersPanelMode();
    void setGpsTrackerLocationMode(String title);
    void setPanelLocationMode();
    void setGpsTrackersMode();
    void setMainMenuMode();
    void setPanelsMode();
    void setDiagnosticMode();
    void setEmailsNotificationMode();
    void setPicturesMode();
    void setEmergencyPhonesMode();
    void setReportChannelsMode();
    void resetUserSession();
    void goToLogin();
    void loadCurrentAreas(PanelModel mActivePanel);
    void setUIConfigWifiPanelMode(boolean isOn);
    void signOut();
    void onSignOutComplete();
    /**
     * Takes the hosting FragmentActivity, the user name and password, a remember flag and a
     * FragmentSettings instance together in one call.
     */
    void startLogin(FragmentActivity activity, String userName, String password, boolean remember, FragmentSettings mActivate);
    void setMainTitle(String text);
    void populatePanels(ArrayList<PanelModel> accountPanels);
    void setPanicStatusUI();
    void loadAreas(PanelModel activePanel);
    void loadZonesScreen();
    void loadDevicesScreen();
    void loadIpCamerasScreen();
    void loadUsersOfPanelScreen();
    void loadOutputsScreen();
    void loadKeypadsScreen();
    void loadMainMenuScreen();
    void loadAccessRequestsScreen();
    /**
     * Takes an int mode and an int position; which values are valid is left to the implementer.
     */
    void lockOpenMenu(int mode, int position);
    void closeLeftDrawer();
    void loadAreaScreen();
    void restartRouter();
    void changeWifiManageStage(String outputKey);
    void onBack();
    void resetPanel();
    void toggleBackPress(boolean isEnabled);
    /**
     * connectPanel and connectPanelWithoutLoadAreas take the same PanelModel; the second is named
     * for connecting without also loading areas.
     */
    void connectPanel(PanelModel mActivePanel);
    void connectPanelWithoutLoadAreas(PanelModel mActivePanel);
    void getListPanels();
    void getAreaStatusById(AreaModel areaModel);
    void getAreasStatus(boolean isResetUI);
    void startArm(AreaModel areaModel);
    /**
     * The force argument is a String, not a boolean, and is passed with the AreaModel to arm.
     */
    void startForceArm(String force, AreaModel areaModel);
    void closeForceArmPopup();
    void toggleProgressBar(boolean isOpen);
    void hideReconnectProgress();
    void showReconnectProgress();
    void refreshAreasFromSever();
    void refreshAreasStates();
    void showInvalidUserRemote();
    void toggleShowProgressSubTitle(int view);
    void loadEvents();
    void loadEventsFailed();
    void updateEvents(ArrayList<Event> events, boolean isFilter);
    void loadPictures();
    void setPictures(int lastSize);
    /**
     * Takes an int page and a boolean clear, which names whether earlier results are cleared.
     */
    void getAllEvents(int page, boolean clear);
    void loadCamera(ZoneModel mZone, int position);
    void takePicture(int zoneId);
    void onFirebaseRemoteConfigFetched();
    /**
     * checkPanic and startPanic take a CallToMainInterface, so the caller passes the callback
     * target explicitly; that target may be the implementer itself.
     */
    void checkPanic(CallToMainInterface mCallback);
    void startPanic(CallToMainInterface mCallback);
    void takePicFailed(String message);
    void loadTroubles();
    void loadTroublesFailed();
    void updateTroubles();
    void refreshTroubles();
    void loadPanelUsers();
    void showDeleteUser(List<UserModel> users);
    void refreshSession();
    void loadChangePasswordScreen();
    void updateZones();
    void updateZonesFailed();
    void updateOutputsFailed();
    void selectCamera(ZoneModel mZone, int position);
    /**
     * getCurrentPicProcess and setCurrentPicProcess form an int getter and setter pair by name and
     * signature.
     */
    int getCurrentPicProcess();
    void setCurrentPicProcess(int process);
    void toggleAvlPbState(boolean isToHide);
    void updateAreaStatus(PanelModel panel);
    void loadSchedules();
    void loadEmergencyPhones();
    void loadReportChannels();
    void updateAreaWithoutServer(int number);
    void showGpsTrackerOnMap(String name, double latitude, double longitude);
    void loadGpsTrackers();
    void loadNotifications();
    void openMeasureInfo(ZoneModel zoneModel);
    /**
     * Overload of openMeasureInfo(ZoneModel) that takes a position, a title and an int state type
     * instead of a zone.
     */
    void openMeasureInfo(int position, String title, int stateType);
    void openQRScanner();
    void loadDiagnostic();
    void setDiagnosticValues(PanelModel panelModel);
    void loadEmailsNotifications();
    void loadSysSettings();
    void loadDebug();
    void reopenQRScanner();
    void setQRScannerMode();
    void loadPermissionPreview();
    void updateArea();
    void openPanelsList();
    void openSettings(int settingId);
    void closeSettings();
    /**
     * closeWifiConfig is overloaded: this form carries a message String and the next form takes no
     * argument.
     */
    void closeWifiConfig(String message);
    void closeWifiConfig();
    /**
     * Takes the area as an int id plus a message and an ignorePanic flag, unlike startArm and
     * startForceArm, which take an AreaModel.
     */
    void openForceArmUI(int areaId, String message, boolean ignorePanic);
    void checkBypass(AreaModel areaId);
    void loadMap();
    /**
     * Returns a boolean for the given AreaModel and needs an Android Context from the caller.
     */
    boolean getStatusByAreaIdInServer(Context context, AreaModel areaId);
    void setAddress();
    int getStateMode();
    void toggleActionBar(int visibility);
    void popBackStack();
    void setDevicesMode();
    boolean isOpenSettings();
    void openAddDeviceWizard();
    /**
     * Overload of openAddDeviceWizard() that also passes a searchCode String.
     */
    void openAddDeviceWizard(String searchCode);
    boolean canAccessAddDeviceWizard();
    void openNewDevicesWizard();
    void openAddPanelWizard();
    void openWifiConfigPanel();
    boolean isWifiStateInitiated();
    /**
     * Paired by name with isWifiStateInitiated; takes the new value as the isOpen boolean.
     */
    void toggleWifiStateInitiated(boolean isOpen);
    void loadMyProfile();
    boolean isPanic();

    /**
     * Takes the area as a String id and a CallToMainInterface callback, as checkPanic and
     * startPanic do.
     */
    void resetTroubles(String areaId, CallToMainInterface mCallback);
}
