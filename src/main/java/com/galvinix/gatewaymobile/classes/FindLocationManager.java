/*
 * A lazily created singleton asks the platform for one fine-accuracy location update, delivered to
 * LocationReceiver through a PendingIntent. When the permission check fails or the request throws,
 * control falls through to a broadcast of "-1", so a listener waiting on the location action is
 * not left without a reply on those paths.
 */
package com.galvinix.gatewaymobile.classes;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.LocationManager;
import android.util.Log;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.services.LocationReceiver;

/**
 * Asks for one fine location fix. The fix goes to LocationReceiver, which broadcasts it as
 * ".get.current.location" with the "currentLocation" extra; when no fix can be asked for, that
 * broadcast carries "-1" at once.
 */
public class FindLocationManager {

    private static final String TAG = "FindLocationManager";
    private static FindLocationManager instance;

    /**
     * Synchronized, so two threads calling at once get the same instance.
     */
    public static synchronized FindLocationManager getInstance() {
        if (instance == null) {
            instance = new FindLocationManager();
        }
        return instance;
    }

    public void getFineLocation(Context context) {
        try {
            if (GlobalMethods.checkLocationPermission(context)) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                Intent intent = new Intent(context, LocationReceiver.class);
                // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls update and reuse
                // one matching PendingIntent rather than adding new ones.
                PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                locationManager.requestSingleUpdate(criteria, pending);
                return;
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "location request failed", e);
        }
        // Reached only when the permission check returned false or the request threw, since a sent
        // request returns above.
        Intent noLocation = new Intent(GatewayMobile.currentPackage + ".get.current.location");
        noLocation.putExtra("currentLocation", "-1");
        context.sendBroadcast(noLocation);
    }
}
