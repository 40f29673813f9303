/*
 * Records the device's power state in app preferences when broadcasts arrive: -1 at shutdown and 0
 * once boot completes. A custom restart action is only logged, and any other action is ignored.
 */
package com.galvinix.gatewaymobile.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galvinix.gatewaymobile.global.GlobalMethods;

public class PowerActionReceiver extends BroadcastReceiver {

    private static final String TAG = "PowerActionReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(Intent.ACTION_SHUTDOWN.equals(intent.getAction())){
            GlobalMethods.setIntInPreference("mobilePowerStatus", -1);
        }
        else if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
            GlobalMethods.setIntInPreference("mobilePowerStatus", 0);
        }
        else if("android.intent.action.RESTART_APP".equals(intent.getAction())){
            Log.d(TAG, "restart_app");
        }
    }

}
