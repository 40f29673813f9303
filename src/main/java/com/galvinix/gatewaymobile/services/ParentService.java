/*
 * Runs as a started Android service that registers an app-private receiver for two
 * package-prefixed actions, "get.current.location" and "stop.siren", and passes them to the hooks
 * receiveCurrentLocation and stopSiren, which do nothing here. initFindLocation returns the last
 * known location from a stored or best-matching provider. When location permission is missing, it
 * returns null and starts a permission request. On grant, that request asks LocationManager for
 * one fix, delivered to LocationReceiver. The grant callback reads locationManager, criteria and
 * currentApiVersion, which only initFindLocation sets, so initFindLocation must run before
 * requestLocationPermission.
 */
package com.galvinix.gatewaymobile.services;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gateway.suricataCore.util.androidpermissions.PermissionManager;
import com.galvinix.gatewaymobile.classes.FindLocationManager;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.Observer;
import com.galvinix.gatewaymobile.models.ZoneModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONObject;

public class ParentService extends Service implements Observer {

    private static final String TAG = "ParentService";

    /**
     * Created and registered in onCreate and unregistered in onDestroy; it is null only if
     * onCreate has not run.
     */
    private BroadcastReceiver receiver;
    /**
     * Set by each initFindLocation call; the permission grant callback uses it for
     * requestSingleUpdate.
     */
    private LocationManager locationManager;
    /**
     * Fine-accuracy criteria, rebuilt by every initFindLocation call and reused by the grant
     * callback for the single update.
     */
    private Criteria criteria;
    /**
     * Holds SDK_INT once initFindLocation has run and stays 0 before that.
     */
    private int currentApiVersion;


    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here ties the receiver to the service lifetime, matching the unregister in
        // onDestroy.
        createReceiver();
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the exception is only logged, so teardown goes on.
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "error unregisterReceiver:" + e.getMessage());
            }
        }
    }

    private void createReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        // Both actions are prefixed with GatewayMobile.currentPackage, so senders must build the
        // same strings; PushNotificationService sends the stop.siren one.
        intentFilter.addAction(GatewayMobile.currentPackage + ".get.current.location");
        intentFilter.addAction(GatewayMobile.currentPackage + ".stop.siren");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {

                if ((GatewayMobile.currentPackage + ".get.current.location").equals(intent.getAction())) {
                    // requireNonNull throws NullPointerException when the intent carries no extras
                    // at all, while extras without a "currentLocation" key pass null to the hook.
                    receiveCurrentLocation(Objects.requireNonNull(intent.getExtras()).getString("currentLocation"));
                } else if ((GatewayMobile.currentPackage + ".stop.siren").equals(intent.getAction())) {
                    stopSiren();
                }
            }
        };
        // From Android 13 on, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this
        // receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before Android 13 a permission that only this app holds keeps the receiver to it.
            registerReceiver(receiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding to this service throws, so it can only be used as a started service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Returns null when a permission request is started on API 23 or later, or when the provider
     * has no cached fix, so callers must handle null. A fix from a granted request arrives later
     * through LocationReceiver, not as this return value.
     */
    public Location initFindLocation() {

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        Location location;
        currentApiVersion = android.os.Build.VERSION.SDK_INT;

        // Below API 23 permissions are granted at install, so the runtime check only applies from
        // Marshmallow on.
        if (currentApiVersion >= Build.VERSION_CODES.M && !GlobalMethods.checkLocationPermission(this)) {
            requestLocationPermission();
            return null;
        }

        // "-1" marks that no provider name is stored; otherwise the saved name is passed to
        // getLastKnownLocation as it is.
        if (!GlobalMethods.getStringInPreference("lastProviderLocation", "-1").equals("-1")) {
            location = locationManager.getLastKnownLocation(GlobalMethods.getStringInPreference("lastProviderLocation", "-1"));
        } else {
            // With enabledOnly false, getBestProvider may pick a disabled provider; if no provider
            // matches it returns null and requireNonNull throws.
            location = locationManager.getLastKnownLocation(Objects.requireNonNull(locationManager.getBestProvider(criteria, false)));
        }

        return location;

    }

    /**
     * The receiver calls this with the "currentLocation" extra; the body is empty, so the value
     * only has an effect when a subclass overrides it.
     */
    protected void receiveCurrentLocation(String currentLocation) {

    }


    public void requestLocationPermission() {


        try {



            // Fine and coarse location are requested together, and the result comes back
            // asynchronously through the listener.
            PermissionManager permissionManager = PermissionManager.getInstance(this);
            permissionManager.checkPermissions(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), new PermissionManager.PermissionRequestListener() {
                @Override
                public void onPermissionGranted() {

                    // The real permission state is checked again before asking for a fix, and a
                    // toast reports a denial if the permission is still missing.
                    if (currentApiVersion >= Build.VERSION_CODES.M && !GlobalMethods.checkLocationPermission(ParentService.this)) {
                        GlobalMethods.showShortTost(ParentService.this, R.string.permission_denied);
                    } else {
                        Intent intent = new Intent(ParentService.this, LocationReceiver.class);
                        // Request code 0 with FLAG_UPDATE_CURRENT means repeated requests share
                        // one PendingIntent. This includes the ones PushNotificationService builds
                        // for the same LocationReceiver intent.
                        PendingIntent pending = PendingIntent.getBroadcast(ParentService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        locationManager.requestSingleUpdate(criteria, pending);
                    }

                }

                @Override
                public void onPermissionDenied() {
                    GlobalMethods.showShortTost(ParentService.this, R.string.permission_denied);
                }
            });

        } catch (Throwable e) {
            // Any Throwable from the permission request is reported the same way as a denial.
            GlobalMethods.showShortTost(ParentService.this, R.string.permission_denied);
        }

    }


    public void findMyLocation() {
        // Delegates to the FindLocationManager singleton, passing this service.
        FindLocationManager.getInstance().getFineLocation(this);
    }

    /**
     * Called by the receiver on the stop.siren action; the body is empty, so it only acts when
     * overridden.
     */
    public void stopSiren() {

    }

    /**
     * Every Observer callback from here to the end of the class has an empty body, so events
     * reaching this service are ignored unless a subclass overrides them.
     */
    @Override
    public void onLoginComplete() {

    }

    @Override
    public void onLoginFailed() {

    }

    @Override
    public void OnGetConfigComplete(String value) {

    }

    @Override
    public void onGetPanelListComplete() {

    }

    @Override
    public void onGetPanelListFailed() {

    }

    @Override
    public void onLoadDiagnosticComplete() {

    }

    @Override
    public void onResetPanelComplete() {

    }

    @Override
    public void onResetPanelFailed() {

    }

    @Override
    public void onAddPanelComplete(JSONObject panelObject) {

    }

    @Override
    public void onUpdatePanelComplete() {

    }

    @Override
    public void onUpdatePanelFailed() {

    }

    @Override
    public void OnGetKeypadsComplete() {

    }

    @Override
    public void OnGetKeypadsFailed() {

    }

    @Override
    public void onAddPanelFailed(String errorMessage) {

    }

    @Override
    public void OnDeletePanelUserFailed() {

    }

    @Override
    public void onDeletePanelUserComplete() {

    }

    @Override
    public void onGetUsersPanelComplete() {

    }

    @Override
    public void OnGetUsersOfPanelComplete() {

    }

    @Override
    public void OnGetUsersPanelFailed() {

    }

    @Override
    public void OnGetUsersOfPanelFailed() {

    }

    @Override
    public void OnGetInstallerAccessComplete() {

    }

    @Override
    public void OnGetInstallerAccessFailed() {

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

    @Override
    public void onLoadTroublesComplete(ArrayList list) {

    }

    @Override
    public void onLoadTroublesFailed() {

    }

    @Override
    public void onSignOutComplete() {

    }

    @Override
    public void onSignOutFailed() {

    }

    @Override
    public void onLoadEventsComplete(boolean eventAdded) {

    }

    @Override
    public void onLoadEventsFailed() {

    }

    @Override
    public void onLoadNotificationComplete() {

    }

    @Override
    public void onLoadNotificationFailed() {

    }

    @Override
    public void onReconnectedComplete() {

    }

    @Override
    public void onReconnectedComplete(String errorMessage) {

    }

    @Override
    public void onGetOnlineFailed() {

    }

    @Override
    public void onGetOnlineSuccess() {

    }

    @Override
    public void onBypassFailed(ArrayList list) {

    }

    @Override
    public void onGetStatusComplete(int status) {

    }

    @Override
    public void onGetStatusComplete(ArrayList deviceList) {

    }

    @Override
    public void onGetStatusFailed() {

    }

    @Override
    public void OnDeletePictureFailed() {

    }

    @Override
    public void onTakePictureComplete(ZoneModel model) {

    }

    @Override
    public void OnTakePictureFailed() {

    }

    @Override
    public void onLoadPicturesComplete(int zoneId, boolean reload) {

    }

    @Override
    public void onLoadPicturesComplete(boolean reload) {

    }

    @Override
    public void OnDeletePictureComplete() {

    }

    @Override
    public void onLoadPicturesFailed() {

    }

    @Override
    public void onForgotPassComplete() {

    }

    @Override
    public void onForgotPassFailed() {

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
    public void onUpdateOutputStateComplete(ArrayList deviceList) {

    }

    @Override
    public void onOnUpdateOutputStateFailed(String errorMessage) {

    }

    @Override
    public void onDectPairingStageComplete(int totalZonesCount) {

    }

    @Override
    public void onDectPairingFailed() {

    }

    @Override
    public void onAddDeviceComplete() {

    }

    @Override
    public void onAddDeviceFailed() {

    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void onRefreshTokenComplete() {

    }

    @Override
    public void onRefreshTokenFailed() {

    }

    @Override
    public void onGetGpsTrackersComplete() {

    }

    @Override
    public void onGetGpsTrackersFailed() {

    }

    @Override
    public void onConnectedFailed() {

    }

    @Override
    public void onDisconnectComplete() {

    }

    @Override
    public void onDisconnectFailed() {

    }

    @Override
    public void onUpdateFilterNotificationComplete() {

    }

    @Override
    public void onSignUpComplete() {

    }

    @Override
    public void onSignUpFailed(String errorMessage) {

    }

    @Override
    public void onGetStateForPushComplete(String state) {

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
    public void onGetReportChannelsComplete() {
        
    }

    @Override
    public void onGetReportChannelsFailed() {

    }

    @Override
    public void onGetEmergencyPhonesComplete() {

    }

    @Override
    public void onGetEmergencyPhonesFailed() {

    }
}
