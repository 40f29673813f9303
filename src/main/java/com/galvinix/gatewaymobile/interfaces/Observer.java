/*
 * Listener half of an observer pair; its source side, Subject, accepts it through register and
 * unregister. Callbacks are named for the completion or failure of operations such as login,
 * sign-up, panel lists, troubles, pictures, events, devices, measurements and pairing. Where an
 * operation yields data, the data arrives as an argument; otherwise the callback only signals the
 * outcome. The type parameter T types only the statuses list of onGetStatusComplete.
 */
package com.galvinix.gatewaymobile.interfaces;

import com.galvinix.gatewaymobile.models.OutputModel;
import com.galvinix.gatewaymobile.models.TroubleModel;
import com.galvinix.gatewaymobile.models.ZoneModel;

import java.util.ArrayList;

import org.json.JSONObject;

public interface Observer<T> {

    /**
     * General error callback carrying a response String, separate from the per-operation failure
     * callbacks.
     */
    void onError(String response);
    void onLoginComplete();
    void onAddDeviceComplete();
    void onAddDeviceFailed();
    void onSignUpFailed(String response);
    void onSignUpComplete();
    void onGetOnlineSuccess();
    void OnGetConfigComplete(String response);
    void onLoginFailed();
    void OnTakePictureFailed();
    void onGetOnlineFailed();
    /**
     * This form carries a single int status; an overload below takes an ArrayList<T> instead.
     */
    void onGetStatusComplete(int response);
    void OnGetFilterNotificationFailed();
    void onGetStatusFailed();
    void onResetPanelComplete();
    void onResetPanelFailed();
    void onLoadTroublesComplete(ArrayList<TroubleModel> response);
    void onLoadTroublesFailed();
    void onGetPanelListComplete();
    void onGetPanelListFailed();
    void onGetUsersPanelComplete();
    void OnGetUsersPanelFailed();
    void onDeletePanelUserComplete();
    void onDisconnectComplete();
    void onDisconnectFailed();
    void onOnUpdateOutputStateFailed(String response);
    void onUpdatePanelComplete();
    void onUpdatePanelFailed();
    /**
     * Overloaded by onLoadPicturesComplete(int, boolean), which also passes lastSize.
     */
    void onLoadPicturesComplete(boolean fromList);
    void onLoadPicturesFailed();
    void onForgotPassComplete();
    void onForgotPassFailed();
    void onLoadEventsComplete(boolean reset);
    void onLoadEventsFailed();
    void OnDeletePanelUserFailed();
    void onConnectedFailed();
    /**
     * Overloaded below by a form that also carries a String response.
     */
    void onReconnectedComplete();
    void OnGetUsersOfPanelComplete();
    void OnGetUsersOfPanelFailed();
    void onReconnectedComplete(String response);
    void onSignOutComplete();
    void onTakePictureComplete(ZoneModel mCurrentZone);
    void onRefreshTokenComplete();
    void onRefreshTokenFailed();
    void onSignOutFailed();
    void onDectPairingStageComplete(int response);
    /**
     * Success carries an org.json JSONObject, while the failure callback below carries a String.
     */
    void onAddPanelComplete(JSONObject response);
    void onAddPanelFailed(String response);
    void onGetMeasureComplete();
    void onGetMeasureFailed();
    void onGetStatusComplete(ArrayList<T> statuses);
    void onGetReportChannelsComplete();
    void onUpdateFilterNotificationComplete();
    void OnUpdateFilterNotificationFailed();
    void onGetFilterNotificationComplete();
    void onLoadDiagnosticComplete();
    void onGetReportChannelsFailed();
    void OnDeletePictureFailed();
    void OnDeletePictureComplete();
    void onGetEmergencyPhonesComplete();
    void onUpdateOutputStateComplete(ArrayList<OutputModel> response);
    /**
     * Failure callback that carries a ZoneModel list rather than a message.
     */
    void onBypassFailed(ArrayList<ZoneModel> response);
    void onLoadPicturesComplete(int lastSize, boolean fromList);
    void onLoadNotificationComplete();
    void onDectPairingFailed();
    void OnGetInstallerAccessComplete();
    void onGetEmergencyPhonesFailed();
    void onGetGpsTrackersComplete();
    void onLoadNotificationFailed();
    void OnGetKeypadsComplete();
    void OnGetInstallerAccessFailed();
    void OnGetKeypadsFailed();
    void onGetLatestMeasureComplete();
    void onGetGpsTrackersFailed();
    void onGetLatestMeasureFailed();
    /**
     * Device results arrive as a String response, not as model objects.
     */
    void onGetDevicesComplete(String response);
    void onGetDevicesFailed();
    void onLoadNewDeviceComplete();
    void onLoadNewDeviceFailed();
    void onGetStateForPushComplete(String response);
}
