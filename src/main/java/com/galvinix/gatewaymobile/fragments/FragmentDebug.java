/*
 * Debug screen that shows the stored FCM token and the time of the last recorded location, with
 * buttons to send the token to the server and to request one fresh location fix. The fix is
 * delivered as a broadcast to LocationReceiver, not to this fragment. The displayed time refreshes
 * through a listener on general_params that is registered in onActivityCreated and removed in
 * onDestroyView. Location requests first go through a permission check. They rely on the location
 * manager and criteria that onActivityCreated sets up.
 */
package com.galvinix.gatewaymobile.fragments;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gateway.suricataCore.util.androidpermissions.PermissionManager;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.network.NetworkManager;
import com.galvinix.gatewaymobile.services.LocationReceiver;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class FragmentDebug extends FragmentParent implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "FragmentDebug";
    private TextView tvGcmTokenValue;
    private TextView tvLastDateLocationValue;
    /**
     * Fine-accuracy criteria for the single location update; null until onActivityCreated runs.
     */
    protected Criteria criteria;
    protected LocationManager locationManager = null;

    public FragmentDebug() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_debug, container, false);
        tvGcmTokenValue = root.findViewById(R.id.tvGcmTokenValue);
        Button btnSendToken = root.findViewById(R.id.btnSendToken);
        tvLastDateLocationValue = root.findViewById(R.id.tvLastDateLocationValue);
        Button btnRequestLocation = root.findViewById(R.id.btnRequestLocation);

        btnRequestLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFineLocation();
            }
        });

        btnSendToken.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateEndpoint();
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without an activity, neither the preferences nor the system services can be reached, so
        // setup is skipped entirely.
        if (getMyActivity() == null) return;

        if (mListener != null) mListener.setDebugMode();

        SharedPreferences sp = getMyActivity().getSharedPreferences("tokens", 0);
        String token = sp.getString("FCM_TOKEN", null);

        tvGcmTokenValue.setText(token);

        SharedPreferences parameters = getMyActivity().getSharedPreferences("general_params", 0);
        // Listens for preference changes so the last-location time refreshes while the screen is
        // open; the matching unregister is in onDestroyView.
        parameters.registerOnSharedPreferenceChangeListener(this);
        setLastDateLocation();

        locationManager = (LocationManager) getMyActivity().getSystemService(Context.LOCATION_SERVICE);
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops the preferences from calling back into a view that no longer
        // exists.
        if (getMyActivity() != null) getMyActivity().getSharedPreferences("general_params", 0).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void getActionError() {
    }

    @Override
    public void refreshCurrentScreen() {
    }

    private void getFineLocation() {
        if (getMyActivity() == null) return;
        // Below API 23, permissions are granted at install, so the update is requested directly;
        // from API 23 on, a missing permission triggers the runtime request instead.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !GlobalMethods.checkLocationPermission(getMyActivity())) {
            requestLocationPermission();
        } else {
            Intent receiverIntent = new Intent(getMyActivity(), LocationReceiver.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent, so
            // repeated taps keep a single broadcast target.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getMyActivity(), 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            locationManager.requestSingleUpdate(criteria, pendingIntent);
        }
    }

    @Override
    public void requestLocationPermission() {
        if (getMyActivity() == null) return;
        try {
            PermissionManager.getInstance(getMyActivity()).checkPermissions(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), new PermissionManager.PermissionRequestListener() {

                @Override
                public void onPermissionGranted() {
                    // The permission is rechecked after the grant callback, and the fix is
                    // requested only if the system confirms it.
                    if (getMyActivity() == null) return;
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !GlobalMethods.checkLocationPermission(getMyActivity())) {
                        GlobalMethods.showShortTost(getMyActivity(), R.string.permission_denied);
                    } else {
                        Intent receiverIntent = new Intent(getMyActivity(), LocationReceiver.class);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(getMyActivity(), 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        locationManager.requestSingleUpdate(criteria, pendingIntent);
                        Log.d(TAG, "getFineLocation");
                    }
                }

                @Override
                public void onPermissionDenied() {
                    GlobalMethods.showShortTost(getMyActivity(), R.string.permission_denied);
                }
            });
        } catch (Throwable exception) {
            GlobalMethods.showShortTost(getMyActivity(), R.string.permission_denied);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Only the lastDateLocation key refreshes the label; other keys are ignored.
        if (key.equals("lastDateLocation")) setLastDateLocation();
    }

    private void setLastDateLocation() {
        if (getMyActivity() == null) return;
        long lastDateLocation = GlobalMethods.getLongInPreference("lastDateLocation", -1);
        // -1 is the default for a missing key, so the label keeps its previous text until a time
        // has been stored; a stored value is read as milliseconds since the epoch, as Date
        // expects.
        if (lastDateLocation != -1) {
            Date date = new Date(lastDateLocation);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String formattedDate = format.format(date);
            tvLastDateLocationValue.setText(formattedDate);
        }
    }

    private void updateEndpoint() {

        if (getMyActivity() == null) return;
        final SharedPreferences sp = getMyActivity().getSharedPreferences("tokens", 0);
        final String token = sp.getString("FCM_TOKEN", null);

        // Work happens only when no token is stored; with a stored token, this button does
        // nothing.
        if(token == null)
        {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                        return;
                    }
                    // get new FCM registration token
                    String newToken = task.getResult();
                    Log.e("newToken", newToken);
                    // The fetched token is saved before it is sent, so the next tap finds it
                    // stored and skips both the fetch and the send.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("FCM_TOKEN", newToken);
                    editor.apply();

                    Log.d(TAG, "GCM token: " + newToken);
                    // The token is sent as a one-entry map under the key token, and the toast
                    // reports whether the server call succeeded.
                    NetworkManager.promise(NetworkManager.get().getAuthApi().updateFcmToken(Collections.singletonMap("token", newToken)))
                            .done((responseBody) -> GlobalMethods.showShortTost(getMyActivity(), R.string.success))
                            .fail((error) -> GlobalMethods.showShortTost(getMyActivity(), R.string.action_error));
                }
            });
        }
    }
}
