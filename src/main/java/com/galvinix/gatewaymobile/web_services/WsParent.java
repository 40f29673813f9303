/*
 * Base for the web-service callers: it holds an OkHttp client, an observer list and the session's
 * panel credentials, and turns HTTP results into app-wide broadcasts or observer callbacks. A
 * request builder gets the panel user code and remote password headers from setUserCodeRemotePass
 * while the current panel's mode is 2. A 403 body saying the panel rejected them drops that mode
 * to 1, so later requests go out without the headers. showWaitForUserPassDialog shows a dialog and
 * parks the calling thread until setWaitForUserRemoteSaved clears the shared volatile flag. The
 * set... notifiers pass results to the registered observers, and the remaining callbacks have
 * empty bodies here.
 */
package com.galvinix.gatewaymobile.web_services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.dialogs.CustomDialog;
import com.galvinix.gatewaymobile.interfaces.CallToWebParentInterface;
import com.galvinix.gatewaymobile.interfaces.Observer;
import com.galvinix.gatewaymobile.interfaces.Subject;
import com.galvinix.gatewaymobile.models.ZoneModel;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public class WsParent implements Subject, CallToWebParentInterface {

    /**
     * Registration order is the notification order. ArrayList allows duplicates, so an observer
     * registered twice is called twice per event. The list is not synchronized, so register,
     * unregister and notify are expected on one thread.
     */
    private ArrayList<Observer> observers;

    /**
     * Obtained from GetOkHttpClient.getInstance() in the constructor and protected so request code
     * in extending classes sends through it.
     */
    protected OkHttpClient client;

    final String SERVER_TAG = "WSRESPONSE";

    /**
     * Read from the system property gateway.server when each instance is built, falling back to
     * the default when the property is unset, so changing the property later does not affect
     * existing instances.
     */
    String URL = System.getProperty("gateway.server", "https://api.gateway.example");

    private static int counter = 0;

    /**
     * Volatile so that a write from the thread calling setWaitForUserRemoteSaved is seen by the
     * polling loop in showWaitForUserPassDialog. Without it the loop could keep reading a cached
     * true and never exit.
     */
    private volatile boolean waitForUserRemoteSaved;

    WsParent(){
        observers =  new ArrayList<Observer>();
        client = GetOkHttpClient.getInstance();
    }
    /**
     * Adds the two credential headers only when a current panel exists and its
     * userCodeRemotePassMode is exactly 2. In every other case the builder is left untouched. The
     * session is re-read on each getCurrentPanel call, and the header values come from the panel's
     * externalRemotePass and externalUserCode fields.
     */
    void setUserCodeRemotePass(Request.Builder reqBuilder){
        if(UserSession.getInstance().getCurrentPanel() != null && UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 2){
            reqBuilder.addHeader("X-Crow-CP-remote", UserSession.getInstance().getCurrentPanel().externalRemotePass);
            reqBuilder.addHeader("X-Crow-CP-user", UserSession.getInstance().getCurrentPanel().externalUserCode);
        }
    }

    //return true if the panel rejected the user code / remote password
    public static boolean handleInvalidUserCodeError(String strErrorResponse){
        // The application instance is used as the broadcast context, so this static method can run
        // on a background thread with no Activity at hand.
        Context ctx = GatewayMobile.getInstance();
        try{
            // A body that is not a JSON object makes the constructor throw and goes to the catch
            // block, which sends the forbidden broadcast and returns false.
            JSONObject errorResponse = new JSONObject(strErrorResponse);
            if(errorResponse.has("message")){
                // Exact, case-sensitive match. Any other message, or a body with no message key,
                // falls through to the forbidden broadcast.
                if(errorResponse.getString("message").equals("Wrong credentials provided to CP")) {
                    Log.d("sendError", "error response:" + strErrorResponse);
                    // With no current panel, even the matching message falls through to the
                    // forbidden broadcast and false, because there is no mode to reset.
                    if (UserSession.getInstance().getCurrentPanel() != null) {
                        // Mode 1 makes setUserCodeRemotePass stop adding the credential headers to
                        // later requests.
                        UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode = 1;
                        ctx.sendBroadcast(new Intent(GatewayMobile.currentPackage + ".user.code.invalid.info"));
                        return true;
                    }
                }
            }
        }catch (Throwable ex){
            ex.printStackTrace();
            ctx.sendBroadcast(new Intent( GatewayMobile.currentPackage+".server.forbidden"));
            return false;
        }
        // This broadcast is reached whenever the method has not returned true and the catch block
        // did not run.
        ctx.sendBroadcast(new Intent( GatewayMobile.currentPackage+".server.forbidden"));
        return false;
    }
    //false only when a 403 was handled as an invalid user code
    boolean sendError(int responseCode, Context ctx, String respSrt){
        // Each listed status sends one broadcast, and a status not listed, such as 400, sends
        // nothing and returns true. Example: a 403 whose body message is the wrong-credentials
        // text with a panel selected gives handleInvalidUserCodeError true, so this returns false.
        // A 403 with any other body sends the forbidden broadcast and returns true.
        Log.d("sendError", "responseCode" + responseCode);

        if (responseCode == 502){
            ctx.sendBroadcast(new Intent(GatewayMobile.currentPackage + ".panel.disconnected"));
        }else if (responseCode == 200){
            ctx.sendBroadcast(new Intent(GatewayMobile.currentPackage + ".action.success"));
        }else if (responseCode == 503){
            ctx.sendBroadcast(new Intent(GatewayMobile.currentPackage + ".action.error"));
        }
        else if (responseCode == 401){
            ctx.sendBroadcast(new Intent(GatewayMobile.currentPackage + ".invalid.user.account"));
        }
        else if(responseCode == 403){
            // For 403 all broadcasting is left to handleInvalidUserCodeError, which on each of its
            // paths sends exactly one broadcast: either the invalid user code info or server
            // forbidden.
            return !handleInvalidUserCodeError(respSrt);
        }
        else if(responseCode == 404){
            ctx.sendBroadcast(new Intent( GatewayMobile.currentPackage+".error.not_found"));
        }
        else if(responseCode == 500){
            ctx.sendBroadcast(new Intent( GatewayMobile.currentPackage+".server.error"));
        }else if(responseCode == 408){
            ctx.sendBroadcast(new Intent( GatewayMobile.currentPackage+".server.request.timeout"));
        }

        return true;
    }

    @Override
    public void setWaitForUserRemoteSaved(boolean waitForUserRemoteSaved, boolean success){
        // Only the flag is stored. Passing false lets the polling loop in
        // showWaitForUserPassDialog finish.
        this.waitForUserRemoteSaved = waitForUserRemoteSaved;
    }

    void showWaitForUserPassDialog(final Context ctx){
        // A non-Activity context returns at once, with no dialog shown and no wait, because
        // runOnUiThread is only available on an Activity.
        if(!(ctx instanceof Activity))
            return;
        ((Activity)ctx).runOnUiThread(()-> CustomDialog.getInstance().showUserCodeRemotePassDialog(ctx, this));
        waitForUserRemoteSaved = true;
        // Polls every 500 ms, so clearing the flag is noticed within about half a second. An
        // interrupt is caught and printed, and the loop keeps waiting, so interrupting the thread
        // does not end the wait.
        while(waitForUserRemoteSaved){
            try {
                Thread.sleep(500);
            }catch (Throwable ex){
                ex.printStackTrace();
            }
        }
        Log.d("test", "test");
    }



    @Override
    public void register(Observer obj) {
        // No duplicate check is made, so a second registration of the same observer means two
        // callbacks per event.
        observers.add(obj);
    }

    @Override
    public void unregister(Observer obj) {
        // Removes only the first element equal to obj. An observer not in the list is a no-op.
        observers.remove(obj);
    }

    @Override
    public void setOnSignOutComplete() {
        // Every notifier in this class follows the same rule. Fragment observers are called only
        // when getActivity() is non-null, and all other observers are always called.
        // Observers must not register or unregister from inside a callback, because removing from
        // the ArrayList during the for-each throws ConcurrentModificationException.
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onSignOutComplete();
            }else
                observer.onSignOutComplete();
        }
    }

    @Override
    public void setOnSignOutFailed() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onSignOutFailed();
            }else
                observer.onSignOutFailed();
        }
    }

    @Override
    public void setOnLoginComplete() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onLoginComplete();
            }else
                observer.onLoginComplete();
        }
    }

    @Override
    public void setOnLoginFailed() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onLoginFailed();
            }else
                observer.onLoginFailed();
        }
    }

    @Override
    public void setOnGetConfigComplete(String errorMessage) {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.OnGetConfigComplete(errorMessage);
            }else
                observer.OnGetConfigComplete(errorMessage);
        }
    }

    @Override
    public void setOnGetStatusComplete(ArrayList partitionArrayList) {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onGetStatusComplete(partitionArrayList);
            }else
                observer.onGetStatusComplete(partitionArrayList);
        }
    }

    @Override
    public void setOnGetStatusFailed() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onGetStatusFailed();
            }else
                observer.onGetStatusFailed();
        }
    }

    @Override
    public void setOnLoadTroubleFailed() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onLoadTroublesFailed();
            }else
                observer.onLoadTroublesFailed();
        }
    }

    @Override
    public void setOnLoadTroubleComplete(ArrayList troubleList) {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onLoadTroublesComplete(troubleList);
            }else
                observer.onLoadTroublesComplete(troubleList);
        }
    }

    @Override
    public void setOnBypassFailed(ArrayList zone) {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onBypassFailed(zone);
            }else
                observer.onBypassFailed(zone);
        }
    }

    @Override
    public void setOnError(String errorMsg) {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onError(errorMsg);
            }else
                observer.onError(errorMsg);
        }
    }

    @Override
    public void setOnReconnectedComplete() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onReconnectedComplete();
            }else
                observer.onReconnectedComplete();
        }
    }

    @Override
    public void setOnConnectedFailed() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onConnectedFailed();
            }else
                observer.onConnectedFailed();
        }
    }

    @Override
    public void setOnLoadPicturesComplete(boolean isAddToCurrentPicList) {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onLoadPicturesComplete(isAddToCurrentPicList);
            }else
                observer.onLoadPicturesComplete(isAddToCurrentPicList);
        }
    }

    @Override
    public void setOnLoadPicturesComplete(int zoneNumber, boolean isAddToCurrentPicList) {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onLoadPicturesComplete(zoneNumber, isAddToCurrentPicList);
            }else
                observer.onLoadPicturesComplete(zoneNumber, isAddToCurrentPicList);
        }
    }

    @Override
    public void setOnLoadPicturesFailed() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onLoadPicturesFailed();
            }else
                observer.onLoadPicturesFailed();
        }
    }

    @Override
    public void setOnLoadDiagnosticComplete() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onLoadDiagnosticComplete();
            }else
                observer.onLoadDiagnosticComplete();
        }
    }

    @Override
    public void setOnLoadEventsComplete(boolean sortable) {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onLoadEventsComplete(sortable);
            }else
                observer.onLoadEventsComplete(sortable);
        }
    }

    @Override
    public void setOnLoadEventsFailed() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onLoadEventsFailed();
            }else
                observer.onLoadEventsFailed();
        }
    }

    @Override
    public void setOnPanelDisconnectComplete() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onDisconnectComplete();
            }else
                observer.onDisconnectComplete();
        }
    }

    @Override
    public void setOnPanelDisconnectFailed() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onDisconnectFailed();
            }else
                observer.onDisconnectFailed();
        }
    }

    @Override
    public void setOnGetPanelListComplete() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onGetPanelListComplete();
            }else
                observer.onGetPanelListComplete();
        }
    }

    @Override
    public void setOnGetPanelListFailed() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onGetPanelListFailed();
            }else
                observer.onGetPanelListFailed();
        }
    }

    @Override
    public void setOnGetMeasureFailed() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onGetMeasureFailed();
            }else
                observer.onGetMeasureFailed();
        }
    }

    @Override
    public void setOnGetGetMeasureComplete() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onGetMeasureComplete();
            }else
                observer.onGetMeasureComplete();
        }
    }

    @Override
    public void setOnGetZonesAndMeasuresFailed() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onGetLatestMeasureFailed();
            }else
                observer.onGetLatestMeasureFailed();
        }
    }

    @Override
    public void setOnGetLatestMeasurementsFailed() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onGetLatestMeasureFailed();
            }else
                observer.onGetLatestMeasureFailed();
        }
    }

    @Override
    public void setOnGetZonesAndMeasuresComplete() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onGetLatestMeasureComplete();
            }else
                observer.onGetLatestMeasureComplete();
        }
    }

    @Override
    public void setOnGetLatestMeasurementsComplete() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onGetLatestMeasureComplete();
            }else
                observer.onGetLatestMeasureComplete();
        }
    }

    @Override
    public void setOnLoadNotificationComplete() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onLoadNotificationComplete();
            }else
                observer.onLoadNotificationComplete();
        }
    }

    @Override
    public void setOnLoadNotificationFailed() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onLoadNotificationFailed();
            }else
                observer.onLoadNotificationFailed();
        }
    }

    @Override
    public void setOnAddDeviceFailed() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onAddDeviceFailed();
            }else
                observer.onAddDeviceFailed();
        }
    }

    @Override
    public void setOnAddDeviceComplete() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onAddDeviceComplete();
            }else
                observer.onAddDeviceComplete();
        }
    }

    @Override
    public void setOnGetDevicesFailed() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onGetDevicesFailed();
            }else
                observer.onGetDevicesFailed();
        }
    }

    @Override
    public void setOnGetDevicesComplete(String respStr) {
        // Over a copy: the DECT pairing step answers this by starting the pairing, which registers.
        for(Observer observer : new ArrayList<>(observers)){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onGetDevicesComplete(respStr);
            }else
                observer.onGetDevicesComplete(respStr);
        }
    }

    @Override
    public void setLoadNewDeviceFailed() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onLoadNewDeviceFailed();
            }else
                observer.onLoadNewDeviceFailed();
        }
    }

    @Override
    public void setLoadNewDeviceComplete() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onLoadNewDeviceComplete();
            }else
                observer.onLoadNewDeviceComplete();
        }
    }

    @Override
    public void setDectPairingFailed() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onDectPairingFailed();
            }else
                observer.onDectPairingFailed();
        }
    }

    @Override
    public void setDectPairingStageComplete(int stage) {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onDectPairingStageComplete(stage);
            }else
                observer.onDectPairingStageComplete(stage);
        }
    }

    @Override
    public void setOnForgotPassFailed() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onForgotPassFailed();
            }else
                observer.onForgotPassFailed();
        }
    }

    @Override
    public void setOnForgotPassComplete() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onForgotPassComplete();
            }else
                observer.onForgotPassComplete();
        }
    }

    @Override
    public void setOnSignUpFailed(String errorMessage) {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onSignUpFailed(errorMessage);
            }else
                observer.onSignUpFailed(errorMessage);
        }
    }

    @Override
    public void setOnSignUpComplete() {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onSignUpComplete();
            }else
                observer.onSignUpComplete();
        }
    }

    @Override
    public void setOnAddPanelFailed(String errorResponse) {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onAddPanelFailed(errorResponse);
            }else
                observer.onAddPanelFailed(errorResponse);
        }
    }

    @Override
    public void setOnAddPanelComplete(JSONObject jsonObject) {
        for(Observer observer : observers){
            if(observer instanceof Fragment){
                if( ((Fragment)observer).getActivity() != null)
                    observer.onAddPanelComplete(jsonObject);
            }else
                observer.onAddPanelComplete(jsonObject);
        }
    }

    @Override
    public void setOnDeletePictureComplete() {
    }

    @Override
    public void setOnDeletePictureFailed() {
    }

    @Override
    public void setOnTakePictureComplete(ZoneModel zoneModel) {

    }

    @Override
    public void setOnTakePictureFailed() {
    }

    @Override
    public void setOnRefreshTokenComplete() {

    }

    @Override
    public void setOnRefreshTokenFailed() {

    }

    @Override
    public void setOnResetPanelComplete() {

    }

    @Override
    public void setOnResetPanelFailed() {
    }

    @Override
    public void setOnUpdateFilterNotificationComplete() {
    }

    @Override
    public void setOnUpdateFilterNotificationFailed() {
    }

    @Override
    public void setOnUpdateOutputStateComplete(ArrayList outputList) {
    }

    @Override
    public void setOnUpdateOutputStateFailed(String errorResponse) {
    }

    @Override
    public void setOnUpdatePanelComplete() {
    }

    @Override
    public void setOnUpdatePanelFailed() {
    }

    @Override
    public void setGetOnUsersOfPanelFailed() {
    }

    @Override
    public void setOnReconnectedComplete(String newState) {
    }

    @Override
    public void setOnGetStatusComplete(int partition) {
    }

    @Override
    public void setOnGetOnlineSuccess() {

    }

    @Override
    public void setOnGetOnlineFailed() {
    }

    @Override
    public void setOnGetStateForPushComplete(String state) {

    }

    @Override
    public void setOnGetReportChannelsComplete() {

    }

    @Override
    public void setOnGetReportChannelsFailed() {
    }

    @Override
    public void setOnGetFilterNotificationComplete() {
    }

    @Override
    public void setOnGetFilterNotificationFailed() {
    }

    @Override
    public void setOnGetKeypadsComplete() {
    }

    @Override
    public void setOnGetKeypadsFailed() {
    }

    @Override
    public void setOnGetEmergencyPhonesComplete() {
    }

    @Override
    public void setOnGetEmergencyPhonesFailed() {
    }

    @Override
    public void setOnGetUsersPanelFailed() {
    }

    @Override
    public void setOnGetUsersPanelComplete() {
    }

    @Override
    public void setOnDeletePanelUserFailed() {
    }

    @Override
    public void setOnDeletePanelUserComplete() {
    }

    @Override
    public void setOnGetInstallerAccessFailed() {
    }

    @Override
    public void setOnGetInstallerAccessComplete() {
    }

    @Override
    public void setOnGetGpsTrackersComplete() {
    }

    @Override
    public void setOnGetGpsTrackersFailed() {
    }

    @Override
    public void setOnGetUsersOfPanelComplete() {
    }


}
