/*
 * Base activity that reports its lifecycle to AppCore as created, activated, paused and destroyed.
 * It forwards resume, pause and destroy to every actor in mActors, and it requests AppCore's
 * required permissions on each resume. Subclasses provide the AppCore through getAppCore and add
 * their own actors to mActors.
 */
package ru.welvilio.utils.ui;

import androidx.fragment.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import ru.welvilio.utils.system.AppCore;
import ru.welvilio.utils.system.Permissions;

public abstract class GenericWidgetActivity extends FragmentActivity {

    private static final String TAG = GenericWidgetActivity.class.getSimpleName();


    protected AppCore mAppCore;
    /**
     * Actors added here receive onResume, onPause and onDestroy in list order.
     */
    protected List<GenericUiActor> mActors = new ArrayList<>();


    protected abstract AppCore getAppCore();


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged in " + GenericWidgetActivity.this.getClass().getSimpleName() + ", new configuration: " + newConfig.toString());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate: " + getClass().getSimpleName());
        try {
            super.onCreate(savedInstanceState);
            mAppCore = getAppCore();
            mAppCore.registerAnyScreenCreated(this);
        } catch (Fragment.InstantiationException e) {
            Log.e(TAG, e.getMessage(), e);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: " + getClass().getSimpleName());
        for (GenericUiActor actor : mActors) {
            actor.onDestroy();
        }
        if (mAppCore != null) {
            mAppCore.registerAnyScreenDestroyed(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The framework's onResume runs first, then AppCore and the actors are told. onPause does
        // the reverse and notifies them before calling super.
        super.onResume();

        Log.i(TAG, "onResume: " + getClass().getSimpleName());

        mAppCore.registerAnyScreenActivated(this);

        for (GenericUiActor manager : mActors) {
            manager.onResume();
        }

        /*
         * We trying to always have permissions granted
         */
        if ( ! Permissions.isPermissionsGranted(mAppCore.getRequiredPermissions(), this)) {
            Permissions.requestPermissions(this, mAppCore.getRequiredPermissions());
        }
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause: " + getClass().getSimpleName());
        for (GenericUiActor actor : mActors) {
            actor.onPause();
        }
        mAppCore.registerAnyScreenPaused(this);
        super.onPause();
    }

}
