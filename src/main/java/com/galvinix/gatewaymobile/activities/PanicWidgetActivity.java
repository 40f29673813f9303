/*
 * Shows the panic widget screen only when every panic setting is stored. If any one is missing, it
 * opens PanicWidgetSettingActivity and finishes itself. checkIfLackData reads eight values from
 * plain and encrypted preferences and compares each with the -1 default that marks an unset entry.
 */
package com.galvinix.gatewaymobile.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;

import com.galvinix.gateway.suricataCore.persistence.EncryptedPrefs;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.global.GlobalMethods;

public class PanicWidgetActivity extends Activity {

    private ImageButton ibStartPanic;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panic_widget);
        GlobalMethods.adjustFontScale(PanicWidgetActivity.this, getResources().getConfiguration());

        // checkIfLackData returns true only when all values are set, so the negation sends the
        // user to the setup wizard. finish() removes this activity so that Back from the wizard
        // does not return here.
        if(!checkIfLackData()){
            startActivity(new Intent(PanicWidgetActivity.this, PanicWidgetSettingActivity.class));
            finish();
        }

        ibStartPanic = this.findViewById(R.id.ibStartPanic);
    }

    /**
     * -1 is the default passed to every lookup, so a value actually stored as "-1" or -1 also
     * counts as missing. The first missing value short-circuits to false.
     */
    private boolean checkIfLackData() {
        if (GlobalMethods.getStringInPreference("panicAccountUser","-1").equals("-1")) return false;
        if (EncryptedPrefs.Str.PANIC_ACCOUNT_PASS.get().equals("-1")) return false;
        if (GlobalMethods.getIntInPreference("panicPanelId",-1) == -1) return false;
        if (GlobalMethods.getStringInPreference("header_panic","-1").equals("-1")) return false;
        if (GlobalMethods.getStringInPreference("header_refresh_panic","-1").equals("-1")) return false;
        if (GlobalMethods.getStringInPreference("panicRemotePass","-1").equals("-1")) return false;
        if (GlobalMethods.getStringInPreference("panicUserCode","-1").equals("-1")) return false;
        if (GlobalMethods.getIntInPreference("panicClickType",-1) == -1) return false;
        return true;
    }
}
