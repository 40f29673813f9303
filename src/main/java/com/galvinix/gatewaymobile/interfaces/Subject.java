/*
 * Source half of the observer pair: observers are added and removed with register and unregister.
 * Every other method is an entry point that a producer calls when an operation completes or fails
 * or an error occurs. These methods are mostly named after Observer callbacks and carry the same
 * kinds of results, such as JSONObject, TroubleModel, OutputModel and ZoneModel lists. The type
 * parameter T types only the responses list of setOnGetStatusComplete.
 */
package com.galvinix.gatewaymobile.interfaces;

import com.galvinix.gatewaymobile.models.OutputModel;
import com.galvinix.gatewaymobile.models.TroubleModel;
import com.galvinix.gatewaymobile.models.ZoneModel;

import java.util.ArrayList;

import org.json.JSONObject;

public interface Subject<T> {

    /**
     * Takes a raw Observer, so the compiler does not tie an observer's type argument to this
     * Subject's T.
     */
    void register(Observer mObservable);
    /**
     * Removal takes the same raw Observer type as register.
     */
    void unregister(Observer mObservable);
    void setLoadNewDeviceComplete();
    void setLoadNewDeviceFailed();
    void setOnError(String response);
    void setOnLoginComplete();
    void setOnAddDeviceFailed();
    void setOnAddDeviceComplete();
    void setOnSignUpFailed(String response);
    void setOnSignUpComplete();
    void setOnGetOnlineSuccess();
    void setOnGetConfigComplete(String config);
    void setOnLoginFailed();
    void setOnGetOnlineFailed();
    /**
     * This form passes a single int; it is overloaded by setOnGetStatusComplete(ArrayList<T>)
     * below.
     */
    void setOnGetStatusComplete(int status);
    void setOnGetStatusFailed();
    void setOnResetPanelComplete();
    void setOnResetPanelFailed();
    void setOnGetPanelListComplete();
    void setOnGetPanelListFailed();
    void setOnGetUsersPanelComplete();
    void setOnGetUsersPanelFailed();
    void setOnDeletePanelUserComplete();
    void setOnDeletePanelUserFailed();
    void setOnPanelDisconnectComplete();
    void setOnPanelDisconnectFailed();
    void setOnUpdatePanelComplete();
    void setOnUpdatePanelFailed();
    void setOnForgotPassComplete();
    void setOnForgotPassFailed();
    void setOnGetStatusComplete(ArrayList<T> responses);
    void setOnGetGpsTrackersComplete();
    void setOnGetGpsTrackersFailed();
    void setOnGetUsersOfPanelComplete();
    void setGetOnUsersOfPanelFailed();
    void setOnConnectedFailed();
    /**
     * Overloaded by a String-message form below, mirroring Observer's two onReconnectedComplete
     * callbacks.
     */
    void setOnReconnectedComplete();
    void setDectPairingStageComplete(int stage);
    void setOnLoadTroubleComplete(ArrayList<TroubleModel> response);
    void setOnLoadTroubleFailed();
    void setOnAddPanelFailed(String response);
    /**
     * Carries an org.json JSONObject on success, while setOnAddPanelFailed above carries a String.
     */
    void setOnAddPanelComplete(JSONObject response);
    void setDectPairingFailed();
    void setOnReconnectedComplete(String message);
    void setOnSignOutComplete();
    void setOnSignOutFailed();
    void setOnGetMeasureFailed();
    void setOnGetReportChannelsComplete();
    void setOnGetReportChannelsFailed();
    void setOnUpdateFilterNotificationComplete();
    void setOnUpdateFilterNotificationFailed();
    void setOnGetFilterNotificationComplete();
    void setOnGetFilterNotificationFailed();
    void setOnLoadDiagnosticComplete();
    void setOnDeletePictureComplete();
    void setOnDeletePictureFailed();
    void setOnLoadPicturesComplete(boolean fromList);
    /**
     * This overload adds lastSize to the fromList flag of the form above.
     */
    void setOnLoadPicturesComplete(int lastSize, boolean fromList);
    void setOnLoadPicturesFailed();
    void setOnGetZonesAndMeasuresComplete();
    void setOnGetZonesAndMeasuresFailed();
    void setOnTakePictureComplete(ZoneModel mCurrentZone);
    void setOnTakePictureFailed();
    void setOnGetInstallerAccessComplete();
    void setOnGetInstallerAccessFailed();
    void setOnGetKeypadsComplete();
    void setOnGetKeypadsFailed();
    void setOnGetLatestMeasurementsComplete();
    void setOnGetLatestMeasurementsFailed();
    void setOnGetDevicesComplete(String response);
    void setOnGetDevicesFailed();
    void setOnGetStateForPushComplete(String response);
    void setOnGetGetMeasureComplete();
    void setOnRefreshTokenComplete();
    void setOnRefreshTokenFailed();
    void setOnGetEmergencyPhonesComplete();
    void setOnGetEmergencyPhonesFailed();
    /**
     * Output updates carry the OutputModel list on success and a String on failure.
     */
    void setOnUpdateOutputStateComplete(ArrayList<OutputModel> outputs);
    void setOnUpdateOutputStateFailed(String response);
    /**
     * Bypass failure carries a ZoneModel list rather than a message.
     */
    void setOnBypassFailed(ArrayList<ZoneModel> zones);
    void setOnLoadEventsComplete(boolean fromList);
    void setOnLoadEventsFailed();
    void setOnLoadNotificationComplete();
    void setOnLoadNotificationFailed();
}
