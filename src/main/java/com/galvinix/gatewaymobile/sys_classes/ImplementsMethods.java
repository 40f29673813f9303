/*
 * Gives an empty body to each Observer callback listed here, so a subclass can override only the
 * completion and failure events it handles. None of the methods keeps state or passes anything on.
 * Any event that a subclass does not override is dropped without effect.
 */
package com.galvinix.gatewaymobile.sys_classes;

import com.galvinix.gatewaymobile.interfaces.Observer;
import com.galvinix.gatewaymobile.models.ZoneModel;

import java.util.ArrayList;

import org.json.JSONObject;

public class ImplementsMethods implements Observer {

	@Override
	public void onLoginFailed() {

	}

	@Override
	public void onLoginComplete() {

	}

    @Override
    public void OnGetKeypadsComplete() {

    }

    @Override
    public void OnGetKeypadsFailed() {

    }

	@Override
	public void onSignOutComplete() {

	}

	@Override
	public void onSignOutFailed() {

	}

	@Override
	public void onForgotPassComplete() {

	}

	@Override
	public void onForgotPassFailed() {

	}

    @Override
    public void onGetUsersPanelComplete() {

    }

    @Override
    public void OnGetUsersPanelFailed() {

    }

    @Override
    public void OnGetUsersOfPanelComplete(){

    }

    @Override
    public void OnGetUsersOfPanelFailed(){

    }

    @Override
    public void onResetPanelComplete() {

    }

    @Override
    public void onResetPanelFailed() {

    }

    @Override
    public void onDeletePanelUserComplete(){

    }

    @Override
    public void OnDeletePanelUserFailed(){

    }

    @Override
    public void onGetPanelListComplete() {

    }

    @Override
    public void onGetPanelListFailed() {

    }

    /**
     * The configuration JSON text is received and discarded; a subclass that needs it must
     * override this method.
     */
    @Override
    public void OnGetConfigComplete(String json) {

    }

    @Override
    public void OnGetInstallerAccessComplete() {

    }

    @Override
    public void OnGetInstallerAccessFailed() {

    }

    @Override
    public void onAddDeviceComplete() {

    }

    @Override
    public void onAddDeviceFailed() {

    }

    @Override
    public void onDisconnectComplete() {

    }

    @Override
    public void onDisconnectFailed() {

    }

    /**
     * This callback receives a parsed JSONObject, not a string, and ignores it.
     */
    @Override
    public void onAddPanelComplete(JSONObject json) {

    }

    @Override
    public void onAddPanelFailed(String msg) {

    }

    @Override
    public void onGetLatestMeasureComplete() {

    }

    @Override
    public void onGetLatestMeasureFailed() {

    }

    /**
     * The name has a doubled On prefix, and an override must spell it the same way.
     */
    @Override
    public void onOnUpdateOutputStateFailed(String msgError) {

    }

    /**
     * First of two onLoadPicturesComplete overloads; the one without cameraId appears further
     * down, and each must be overridden on its own.
     */
    @Override
    public void onLoadPicturesComplete(int cameraId, boolean isAddToCurrentPic) {

    }

    @Override
    public void onLoadNewDeviceComplete() {

    }

    @Override
    public void onLoadNewDeviceFailed() {

    }

    @Override
    public void onGetDevicesComplete(String json) {

    }

    @Override
    public void onGetDevicesFailed() {

    }

    @Override
    public void onConnectedFailed() {

    }

    @Override
    public void onGetOnlineFailed() {

    }

    @Override
    public void onGetOnlineSuccess() {

    }

    @Override
    public void onGetFilterNotificationComplete() {

    }

    @Override
    public void OnGetFilterNotificationFailed() {

    }

    @Override
    public void onUpdateFilterNotificationComplete() {

    }

    @Override
    public void OnUpdateFilterNotificationFailed() {

    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void OnDeletePictureComplete() {

    }

    @Override
    public void OnDeletePictureFailed() {

    }

    @Override
    public void OnTakePictureFailed() {

    }

    @Override
    public void onTakePictureComplete(ZoneModel cameraModel) {

    }

    @Override
    public void onDectPairingStageComplete(int stageNum) {

    }

    @Override
    public void onDectPairingFailed() {

    }

    /**
     * Overloaded by the version with a state string below; overriding one leaves the other empty.
     */
    @Override
    public void onReconnectedComplete() {

    }

    @Override
    public void onReconnectedComplete(String state) {

    }

    @Override
    public void onSignUpComplete() {

    }

    @Override
    public void onSignUpFailed(String msg) {

    }

    @Override
    public void onGetEmergencyPhonesComplete() {

    }

    @Override
    public void onGetEmergencyPhonesFailed() {

    }

    @Override
    public void onGetMeasureComplete() {

    }

    @Override
    public void onGetMeasureFailed() {

    }

    @Override
    public void onGetGpsTrackersComplete() {

    }

    @Override
    public void onGetGpsTrackersFailed() {

    }

    @Override
    public void onGetReportChannelsComplete() {

    }

    @Override
    public void onGetReportChannelsFailed() {

    }

    @Override
    public void onLoadNotificationComplete() {

    }

    @Override
    public void onLoadNotificationFailed() {

    }

    /**
     * Overload without a camera id; it stays empty even if the cameraId version is overridden.
     */
    @Override
    public void onLoadPicturesComplete(boolean isAddToCurrentPic) {

    }

    @Override
    public void onLoadPicturesFailed() {

    }

    /**
     * List parameters here are raw ArrayList types, so an override gets no element type and must
     * cast the items itself.
     */
    @Override
    public void onUpdateOutputStateComplete(ArrayList OutputList) {

    }

    /**
     * Two onGetStatusComplete overloads exist, one with an area list and one with a keypad id; a
     * subclass must override whichever one its callers use.
     */
    @Override
    public void onGetStatusComplete(ArrayList AreaList) {

    }

    @Override
    public void onGetStatusComplete(int keypadId) {

    }

    /**
     * Like most failure callbacks here, it carries no cause. Among the failures, only onError,
     * onAddPanelFailed, onSignUpFailed and onOnUpdateOutputStateFailed get a message string, and
     * onBypassFailed gets a list.
     */
    @Override
    public void onGetStatusFailed() {

    }

    @Override
    public void onRefreshTokenComplete() {

    }

    @Override
    public void onRefreshTokenFailed() {

    }

    @Override
    public void onLoadEventsComplete(boolean isEventsAdded) {

    }

    @Override
    public void onLoadEventsFailed() {

    }

    @Override
    public void onUpdatePanelComplete() {

    }

    @Override
    public void onUpdatePanelFailed() {

    }

    @Override
    public void onLoadDiagnosticComplete(){

    }

    @Override
    public void onLoadTroublesComplete(ArrayList TroublesList){

    }

    @Override
    public void onLoadTroublesFailed(){

    }

    /**
     * Receives a raw list of bypass entries, which is ignored unless overridden.
     */
    @Override
    public void onBypassFailed(ArrayList BypassList){

    }

    /**
     * The pushed state string is ignored unless a subclass overrides this.
     */
    @Override
    public void onGetStateForPushComplete(String state){

    }


}
