package com.galvinix.gatewaymobile.ip_camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.ScreenTestBase;
import com.galvinix.gatewaymobile.activities.MainActivity;
import com.galvinix.gatewaymobile.classes.UserSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.devices.WifiNetworks;

/** A screen of this package on test: the fragment its nav host shows, its rows, waiting for it. */
abstract class CameraScreenTestBase extends ScreenTestBase {

    protected AppCompatActivity activity;

    protected abstract int navHost();

    protected Fragment screen() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(navHost());
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Waits for the screen of that class to show its view. */
    protected View screen(Class<? extends Fragment> type) {
        waitFor(() -> type.isInstance(screen()) && screen().getView() != null);
        return screen().requireView();
    }

    protected View row(int position) {
        RecyclerView list = screen().requireView().findViewById(R.id.recycler);
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        waitFor(() -> (holder[0] = list.findViewHolderForAdapterPosition(position)) != null);
        return holder[0].itemView;
    }

    /** Signs in on the main screen's login form, then opens the main menu. */
    protected MainActivity signInOnTheMainScreen() {
        // the app's session outlives each test's Application
        UserSession.getInstance().setCurrentPanel(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ((EditText) main.findViewById(R.id.etUserAccount)).setText("user@example.com");
        ((EditText) main.findViewById(R.id.etPasswordAccount)).setText("secret123");
        main.findViewById(R.id.btnlogin).performClick();
        // the panel connected, its areas on screen
        waitFor(() -> UserSession.getInstance().getCurrentPanel() != null
                && main.getSupportFragmentManager().findFragmentByTag("fragmentMain") != null
                && main.getSupportFragmentManager().findFragmentByTag("fragmentMain").isResumed());
        main.findViewById(R.id.ibRightMenu).performClick();
        waitFor(() -> main.findViewById(R.id.llOutputsItem) != null);
        return main;
    }

    /** Location on and allowed, Wi-Fi joined to the home network, these access points in range. */
    protected void phoneAtHome(String... accessPoints) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiNetworks.around(app, "HomeNet", accessPoints);
    }
}
