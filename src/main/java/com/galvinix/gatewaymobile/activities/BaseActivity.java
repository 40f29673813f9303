/*
 * Base activity that implements every Observer callback as an empty method and applies the app's
 * font scaling on creation. Subclasses override only the callbacks they react to; a callback left
 * alone does nothing when a background task fires it. No state is kept, so the order in which
 * callbacks arrive does not matter here.
 */
package com.galvinix.gatewaymobile.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.Observer;
import com.galvinix.gatewaymobile.models.ZoneModel;

import java.util.ArrayList;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity implements Observer {

	/**
	 * A null saved state is replaced with an empty Bundle, and font scaling runs after
	 * super.onCreate so the resources are ready.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState == null ? new Bundle() : savedInstanceState);
		GlobalMethods.adjustFontScale(this, getResources().getConfiguration());
	}
	
	// =============================================================================
    // Category: Observers
    // =============================================================================
	//<editor-fold desc="Observers">
	@Override
	public void onGetStatusComplete(ArrayList arrayZonesChanges) {

	}

	/**
	 * Empty default; an activity that needs installer-access results must override both the
	 * complete and the failed variants.
	 */
	@Override
	public void OnGetInstallerAccessComplete() {

	}

	@Override
	public void OnGetInstallerAccessFailed() {

	}

	/**
	 * Empty update callbacks, so a panel update or rename finishes silently unless overridden.
	 */
	@Override
	public void onUpdatePanelComplete() {

	}

	@Override
	public void onUpdatePanelFailed() {

	}

	@Override
	public void OnGetUsersPanelFailed() {

	}

	@Override
	public void OnGetUsersOfPanelFailed() {

	}

	/**
	 * Both the success and failure user-list callbacks are empty here, so a toast shown by a task
	 * is the only visible effect by default.
	 */
	@Override
	public void OnGetUsersOfPanelComplete() {

	}

	@Override
	public void OnDeletePanelUserFailed() {

	}

	@Override
	public void onDeletePanelUserComplete() {

	}

	/**
	 * The panel JSON passed on success is dropped unless a subclass overrides this.
	 */
	@Override
	public void onAddPanelComplete(JSONObject panelObject) {

	}

	@Override
	public void onAddPanelFailed(String errorMsg) {

	}

	@Override
	public void onResetPanelComplete() {

	}

	@Override
	public void onResetPanelFailed() {

	}

	@Override
	public void OnGetKeypadsComplete() {

	}

	@Override
	public void OnGetKeypadsFailed() {

	}

	/**
	 * Error messages are ignored by default.
	 */
	@Override
	public void onError(String msgError) {

	}

	@Override
	public void onReconnectedComplete() {

	}

	/**
	 * This overload takes an extra string argument; overriding one overload does not cover the
	 * other.
	 */
	@Override
	public void onReconnectedComplete(String isAccessToHub) {

	}

	@Override
	public void onConnectedFailed() {

	}

	@Override
	public void onLoadNotificationComplete() {

	}

	@Override
	public void onLoadNotificationFailed() {

	}

	/**
	 * Two overloads exist, one with a camera id and one without; a subclass must override the one
	 * its caller invokes.
	 */
	@Override
	public void onLoadPicturesComplete(int cameraID, boolean isAddToCurrentPic) {

	}

	@Override
	public void onLoadPicturesComplete(boolean isAddToCurrentPic) {

	}

	@Override
	public void onLoadPicturesFailed() {

	}

	@Override
	public void OnTakePictureFailed() {

	}

	@Override
	public void OnDeletePictureFailed() {

	}

	@Override
	public void OnDeletePictureComplete() {

	}

	@Override
	public void onDisconnectComplete() {

	}

	@Override
	public void onDisconnectFailed() {

	}

	@Override
	public void onLoginComplete() {

	}

	@Override
	public void onLoginFailed() {

	}

	@Override
	public void OnGetConfigComplete(String response) {

	}

	@Override
	public void onUpdateFilterNotificationComplete() {

	}

	@Override
	public void onGetFilterNotificationComplete() {

	}

	@Override
	public void OnGetFilterNotificationFailed() {

	}

	@Override
	public void OnUpdateFilterNotificationFailed() {

	}

	/**
	 * Raw ArrayList parameter; an override receives the list unchecked and must cast its elements
	 * itself.
	 */
	@Override
	public void onBypassFailed(ArrayList arrayZonesFailedBypass) {

	}

	@Override
	public void onRefreshTokenComplete() {

	}

	@Override
	public void onRefreshTokenFailed() {

	}

	@Override
	public void onGetLatestMeasureComplete() {

	}

	@Override
	public void onGetLatestMeasureFailed() {

	}

	@Override
	public void onGetMeasureComplete() {

	}

	@Override
	public void onGetMeasureFailed() {

	}

	@Override
	public void onAddDeviceComplete() {

	}

	@Override
	public void onLoadNewDeviceComplete() {

	}

	@Override
	public void onLoadNewDeviceFailed() {

	}

	@Override
	public void onGetDevicesComplete(String result) {

	}

	@Override
	public void onGetOnlineSuccess() {

	}

	@Override
	public void onGetOnlineFailed() {

	}

	@Override
	public void onAddDeviceFailed() {

	}

	@Override
	public void onGetDevicesFailed() {

	}

	/**
	 * Output-state results arrive as an unchecked list and are dropped by default.
	 */
	@Override
	public void onUpdateOutputStateComplete(ArrayList result) {

	}

	@Override
	public void onOnUpdateOutputStateFailed(String result) {

	}

	@Override
	public void onLoadEventsComplete(boolean isEventsAdded) {

	}

	@Override
	public void onLoadEventsFailed() {

	}

	@Override
	public void onTakePictureComplete(ZoneModel zone) {

	}

	@Override
	public void onLoadTroublesComplete(ArrayList arrTroubles) {

	}

	@Override
	public void onLoadTroublesFailed() {

	}

	@Override
	public void onLoadDiagnosticComplete() {

	}

	@Override
	public void onGetStatusFailed() {

	}

	@Override
	public void onGetStateForPushComplete(String lastPushType) {

	}

	@Override
	public void onGetPanelListComplete() {

	}

	@Override
	public void onGetPanelListFailed() {

	}

	@Override
	public void onGetUsersPanelComplete() {

	}

	@Override
	public void onSignUpComplete() {

	}

	@Override
	public void onSignUpFailed(String error) {

	}

	@Override
	public void onForgotPassComplete() {

	}

	@Override
	public void onForgotPassFailed() {

	}

	@Override
	public void onSignOutComplete() {

	}

	@Override
	public void onSignOutFailed() {

	}

	/**
	 * This overload takes an area id, unlike the list-based onGetStatusComplete; each one must be
	 * overridden separately.
	 */
	@Override
	public void onGetStatusComplete(int areaId) {

	}

	@Override
	public void onGetEmergencyPhonesComplete() {

	}

	@Override
	public void onGetEmergencyPhonesFailed() {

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

	/**
	 * The stage number is ignored here; an override receives it as the task passes it.
	 */
	@Override
	public void onDectPairingStageComplete(int stage) {

	}

	@Override
	public void onDectPairingFailed() {

	}


	//</editor-fold>
}
