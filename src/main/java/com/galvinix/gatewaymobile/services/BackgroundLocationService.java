package com.galvinix.gatewaymobile.services;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Started service that keeps fused location updates going to LocationReceiver through a
 * PendingIntent. It holds a partial wake lock while it runs.
 */
public class BackgroundLocationService extends ParentService
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static final String TAG = "BLocationService";

    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    // Flag that indicates if a request is underway.
    private boolean mInProgress;
    private PendingIntent mLocationReceiverIntent;
    private Boolean servicesAvailable = false;
    protected LocationManager locationManager = null;
    protected Criteria criteria;
    private PowerManager.WakeLock mWakeLock;
    private BroadcastReceiver receiver;
    private IntentFilter filter;

    public class LocalBinder extends Binder {
        public BackgroundLocationService getServerInstance() {
            return BackgroundLocationService.this;
        }
    }

    IBinder mBinder = new LocalBinder();

    private Boolean isAlive = false;

    /**
     * The action is built from the package name, so only this app's broadcasts match. A broadcast
     * re-registers updates only while the client is connected; otherwise it is ignored.
     */
    private void createReceiver() {
        filter = new IntentFilter();
        filter.addAction(GatewayMobile.currentPackage + ".initiate.location.request");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                GlobalMethods.checkIsNull(action);

                if (action.equals(GatewayMobile.currentPackage + ".initiate.location.request")) {
                    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                        setLocationRequest();
                    }
                }
            }
        };
    }

    /**
     * From API 23 the runtime location permission must be granted first. Below that, permission is
     * granted at install, so the request goes out directly.
     */
    private void setLocationRequest() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (GlobalMethods.checkLocationPermission(this)) {
                Intent intent = new Intent(this, LocationReceiver.class);
                // The same Intent and request code 0 identify one PendingIntent.
                // FLAG_CANCEL_CURRENT discards any earlier one before creating this one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, pendingIntent);
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent intent = new Intent(this, LocationReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, pendingIntent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mInProgress = false;
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Updates come every 600000 ms (10 minutes), but are accepted as often as every 300000 ms
        // (5 minutes) when produced for other requests.
        mLocationRequest.setInterval(600000);
        mLocationRequest.setFastestInterval(300000);

        createReceiver();
    }


    // Build the Google API client
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    // Make sure Google Play is installed
    private boolean servicesConnected() {
        int resultCode = GoogleApiAvailability.getInstance().
                isGooglePlayServicesAvailable(this);

        // If Google Play services is available
        if (ConnectionResult.SUCCESS == resultCode) {
            // No errors
            return true;
        } else {
            return false;
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        GlobalMethods.registerAppReceiver(this, receiver, filter);
        servicesAvailable = servicesConnected();
        Log.d(TAG, "onStartCommand called. Services available: " + servicesAvailable.toString());
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        //  Connect to the location services client
        if (mGoogleApiClient == null) {
            buildGoogleApiClient();
        }
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        if ((mWakeLock == null) && (pm != null)) {
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Crow:LocationServiceWakeLock");
        }
        if ((mWakeLock != null) && (!mWakeLock.isHeld())) {
            // The 10-minute timeout matches the update interval and frees the lock even if
            // onDestroy never runs. The lock is acquired only when not already held.
            mWakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        }

        if (servicesAvailable) {
            // mInProgress blocks a second connect() while one is pending. It is cleared on
            // failure, suspension and destroy, but not on success, where isConnected() takes over.
            if ((mGoogleApiClient == null || !mGoogleApiClient.isConnected()) && !mInProgress) {
                if (mGoogleApiClient == null) {
                    buildGoogleApiClient();
                }
                if (!mGoogleApiClient.isConnected() || (!mGoogleApiClient.isConnecting() && !mInProgress)) {
                    mInProgress = true;
                    mGoogleApiClient.connect();
                }
            }
        }
        // START_STICKY makes the system recreate the service after it is killed and call this
        // again with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    @Override
    public void onDestroy() {
        if (receiver != null) {
            try {
                // Throws IllegalArgumentException when the receiver was never registered, for
                // example when the service is destroyed before onStartCommand ran.
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
            }
        }
        mInProgress = false;
        // The client is torn down only if Play services were available at the last start.
        if ((servicesAvailable) && (mGoogleApiClient != null)) {
            Intent intent = new Intent(this, LocationReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, pendingIntent);
            }
            mGoogleApiClient.unregisterConnectionCallbacks(this);
            mGoogleApiClient.unregisterConnectionFailedListener(this);
            mGoogleApiClient.disconnect();
            // Destroy the current location client
            mGoogleApiClient = null;
        }
        try {
            if (mWakeLock != null) {
                // release() throws a RuntimeException when the timed lock has already expired,
                // hence the catch.
                mWakeLock.release();
                mWakeLock = null;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }



    /*
 * Called by Location Services when the request to connect the
 * client finishes successfully. At this point, you can
 * request the current location or start periodic updates
 */
    @Override
    public void onConnected(Bundle bundle) {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (GlobalMethods.checkLocationPermission(this)) {
                    Intent intent = new Intent(this, LocationReceiver.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, pendingIntent);
                    Log.d(TAG, "OnConnected called");
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Intent intent = new Intent(this, LocationReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, pendingIntent);

                Log.d(TAG, "OnConnected called");
            }
        }
    }

    private void closeLocationPermissionPreview() {
        Intent intent = new Intent(GatewayMobile.currentPackage + ".close.location.permission");
        sendBroadcast(intent);
    }

    /*
     * Called by Location Services if the client is disconnected.
     */
    @Override
    public void onConnectionSuspended(int i) {
        // Dropping the client makes the next onStartCommand build a fresh one and connect again.
        mInProgress = false;
        if (mGoogleApiClient != null) {
            mGoogleApiClient.unregisterConnectionCallbacks(this);
            mGoogleApiClient.unregisterConnectionFailedListener(this);
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient = null;
        Log.d(TAG, "Disconnected from location service");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Clears the flag so the next onStartCommand retries connect() on the same client.
        mInProgress = false;
        Log.d(TAG, "Connection to location service failed");
    }
}
