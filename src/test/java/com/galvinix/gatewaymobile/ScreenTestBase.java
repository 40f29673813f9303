package com.galvinix.gatewaymobile;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvinix.gateway.suricataCore.AppTestBase;
import com.galvinix.gateway.suricataCore.components.DataRepo;

import org.junit.Before;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The app's screens driven through their views: waits run the main looper (and its clock, so
 * timers and frames run) until the screen shows what is expected.
 */
public abstract class ScreenTestBase extends AppTestBase {

    /** Each test starts with the data cache of a fresh process, as the app does. */
    @Before
    public void freshDataCache() throws ReflectiveOperationException {
        Field instance = DataRepo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Waits for a toast with this text (shown since the last clearToasts()). */
    protected void waitForToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
        ShadowToast.reset();
    }

    /** The dialog shown last, once it is showing. */
    protected Dialog dialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Waits for a row of the screen's list (R.id.recycler, looked up anew as screens change)
     * holding a text view with this text.
     */
    protected View row(Activity activity, int textViewId, String text) {
        View[] found = new View[1];
        waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.recycler);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                TextView textView = list.getChildAt(i).findViewById(textViewId);
                if (textView != null && text.contentEquals(textView.getText())) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the screen to show a view with this id. */
    protected <T extends View> T view(Activity activity, int id) {
        waitFor(() -> activity.findViewById(id) != null);
        return activity.findViewById(id);
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
