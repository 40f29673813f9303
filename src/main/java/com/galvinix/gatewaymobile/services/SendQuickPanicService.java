/*
 * Sends a quick panic from the home-screen widget and shows the outcome on the widget. The work
 * starts in onCreate when the stored header, user code and panel id are all present. The thread
 * callbacks form a retry chain: a first status failure refreshes the token, a refresh failure logs
 * in again, and a successful refresh or login resends the panic. A second status failure or a
 * failed login ends in stopProcess. Success and failure both show a result and then stop the
 * service two seconds later.
 */
package com.galvinix.gatewaymobile.services;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.galvinix.gateway.suricataCore.persistence.EncryptedPrefs;
import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.Thread.PanicStartLoginGetPanelsThread;
import com.galvinix.gatewaymobile.Thread.RefreshPanicTokenThread;
import com.galvinix.gatewaymobile.Thread.SendQuickPanicThread;
import com.galvinix.gatewaymobile.classes.PanicWidgetProcess;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.widgets.PanicAppWidgetProvider;

import java.util.ArrayList;

import org.json.JSONObject;

public class SendQuickPanicService extends ParentService {

    private Handler mHandler;
    //flag for refresh token
    private boolean isCreatedToken = false;
    private PanicWidgetProcess panicWidgetProcess;

    /**
     * Passed with the panic; stays 0 when no location source supplies values.
     */
    private double latitude = 0;
    private double longitude = 0;
    private String TAG = SendQuickPanicService.class.getSimpleName();


    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        panicWidgetProcess = new PanicWidgetProcess();

        //checking if there is login params
        if(!GlobalMethods.getStringInPreference("header_panic", "-1").equals("-1") &&
                !GlobalMethods.getStringInPreference("panicUserCode", "-1").equals("-1") &&
                GlobalMethods.getIntInPreference("panicPanelId", -1) != -1){

            panicWidgetProcess.createCurrentUser();
            panicWidgetProcess.getCurrentUser().setHeader(GlobalMethods.getStringInPreference("header_panic", "-1"));
            panicWidgetProcess.setUserCode(GlobalMethods.getStringInPreference("panicUserCode", "-1"));
            panicWidgetProcess.setPanelId(GlobalMethods.getIntInPreference("panicPanelId", -1));
            sendQuickPanic();
        }
        else {
            stopProcess();
        }

    }

    private void sendQuickPanic(){

        // A null result keeps the previous coordinates, which are 0 on the first send.
        Location location = initFindLocation();

        if(location != null){

            latitude = location.getLatitude();
            longitude = location.getLongitude();

        }
        findMyLocation();


        // The lambda reads latitude and longitude when it runs 500 ms later, so coordinates set by
        // receiveCurrentLocation within that delay replace the initial ones.
        new Handler().postDelayed(() -> new SendQuickPanicThread(this, panicWidgetProcess, this, latitude, longitude).executeOnThreadPool(), 500);

    }


    @Override
    public void receiveCurrentLocation(String coordinates) {
        if(coordinates != null)
            setCurrentLocation(coordinates);
    }

    private void setCurrentLocation(String coordinates){
        // "-1" means no location. That value, a parse error or missing latitude/longitude keys
        // all leave the coordinates unchanged.
        if(coordinates.equals("-1"))
            return;

        JSONObject jsonLocation;
        try {
            jsonLocation = new JSONObject(coordinates);
            // Each axis prefers the m-prefixed key and falls back to the Degrees key; for example
            // {"mLatitudeDegrees":1.5,"mLongitudeDegrees":2.5} sets latitude 1.5 and longitude
            // 2.5.
            String latitudeField = jsonLocation.has("mLatitude") ? "mLatitude" : "mLatitudeDegrees";
            String longitudeField = jsonLocation.has("mLongitude") ? "mLongitude" : "mLongitudeDegrees";
            if(jsonLocation.has(latitudeField) && jsonLocation.has(longitudeField)){
                latitude = jsonLocation.getDouble(latitudeField);
                longitude = jsonLocation.getDouble(longitudeField);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }




    @Override
    public void onGetStatusComplete(ArrayList CameraList) {

        RemoteViews views = new RemoteViews(GatewayMobile.currentPackage,
                R.layout.panic_appwidget_info);
        views.setViewVisibility(R.id.pbQuickPanic, View.GONE);
        views.setTextViewText(R.id.tvQuickPanicStatus, getResources().getString(R.string.success));
        views.setImageViewResource(R.id.ibSendPanic, R.drawable.widget_panic_1);

        updateWidget(views);

        mHandler = new Handler();
        mHandler.postDelayed(mUpdateTask, 2000);
    }

    public void updateWidget(RemoteViews remoteViews){
        // Updates every widget instance of PanicAppWidgetProvider, not a single widget id.
        ComponentName costromWidget = new ComponentName(this, PanicAppWidgetProvider.class);
        AppWidgetManager wManager = AppWidgetManager.getInstance(this);
        wManager.updateAppWidget(costromWidget, remoteViews);
    }

    /**
     * This is the final step for both success and failure: it resets the status text to the panic
     * title and then stops the service.
     */
    final Runnable mUpdateTask = new Runnable() {
        public void run() {
            // Remove all future runnables from the queue.
            mHandler.removeCallbacks(this);

            RemoteViews views = new RemoteViews(GatewayMobile.currentPackage,
                    R.layout.panic_appwidget_info);
            views.setViewVisibility(R.id.pbQuickPanic, View.GONE);
            views.setTextViewText(R.id.tvQuickPanicStatus, getResources().getString(R.string.panic_title));
            updateWidget(views);

            // Stop the service when we are finished updating.
            stopSelf();
        }
    };

    @Override
    public void onGetStatusFailed() {

        if(!isCreatedToken){
            isCreatedToken = true;
            panicWidgetProcess.getCurrentUser().setRefreshToken(GlobalMethods.getStringInPreference("header_refresh_panic", "-1"));
            new RefreshPanicTokenThread(this, this, panicWidgetProcess).executeOnThreadPool();
        }
        else {
            // Reached on a status failure after a resend from onRefreshTokenComplete or
            // onLoginComplete.
            stopProcess();
        }

    }

    @Override
    public void onRefreshTokenFailed() {

            // Falls back to a full login with the stored account user and the password from
            // EncryptedPrefs.
            panicWidgetProcess.getCurrentUser().setUserAccount(GlobalMethods.getStringInPreference("panicAccountUser", "-1"));
            panicWidgetProcess.getCurrentUser().setPassAccount(EncryptedPrefs.Str.PANIC_ACCOUNT_PASS.get());
            new PanicStartLoginGetPanelsThread(this, panicWidgetProcess, this).executeOnThreadPool();

    }

    @Override
    public void onRefreshTokenComplete() {
        // The resend reuses sendQuickPanic; because isCreatedToken is already set, another status
        // failure goes straight to stopProcess.
        sendQuickPanic();
    }

    @Override
    public void onLoginComplete() {
        sendQuickPanic();
    }

    @Override
    public void onLoginFailed() {
        stopProcess();
    }

    /**
     * Shows the failed text and a short error toast, then stops the service through mUpdateTask
     * after two seconds.
     */
    private void stopProcess(){

        RemoteViews views = new RemoteViews(GatewayMobile.currentPackage,
                R.layout.panic_appwidget_info);
        views.setViewVisibility(R.id.pbQuickPanic, View.GONE);
        views.setTextViewText(R.id.tvQuickPanicStatus, getResources().getString(R.string.failed));
        views.setImageViewResource(R.id.ibSendPanic, R.drawable.widget_panic_1);

        updateWidget(views);

        mHandler = new Handler();
        GlobalMethods.showShortTost(this, R.string.action_error);
        mHandler.postDelayed(mUpdateTask, 2000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The panic starts in onCreate rather than here, so a start request while the service is
        // running sends nothing new. START_NOT_STICKY keeps a killed service from being restarted.
        return START_NOT_STICKY;
    }
}
