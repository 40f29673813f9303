package com.galvinix.gatewaymobile.activities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.galvinix.gateway.suricataCore.AppTestBase;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.fragments.FragmentArea;
import com.galvinix.gatewaymobile.network.WebSocketManager;
import com.galvinix.gatewaymobile.web_services.GetOkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.Dispatcher;

/**
 * The app's screens from MainActivity, started by the launcher intent, against the cloud server
 * stand-in: signs in through the settings drawer's form and waits on the screen.
 */
public abstract class MainActivityTestBase extends AppTestBase {

    protected MainActivity activity;
    protected DrawerLayout drawer;
    /** Drives MainActivity's life cycle (the user leaves the app and comes back). */
    protected ActivityController<MainActivity> controller;

    /** The app's session and its live-update socket outlive each test's Application. */
    @Before
    public void forgetSession() throws ReflectiveOperationException {
        Field socketManager = WebSocketManager.class.getDeclaredField("webSocketMgr");
        socketManager.setAccessible(true);
        socketManager.set(null, null);
        UserSession session = UserSession.getInstance();
        session.setCurrentUser(null);
        session.setCurrentPanel(null);
        session.setPanelsList(new ArrayList<>());
        session.setUserCode("");
        // The app's sounds (armed, disarmed, siren...) play for a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * The screen is closed after each test, as when the user leaves the app: a screen left open
     * would go on drawing frames in the next test, after its session was forgotten.
     */
    @After
    public void closeScreen() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Starts MainActivity from the launcher intent, as the home screen does. */
    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        activity = controller.get();
        drawer = activity.findViewById(R.id.drawer_layout);
        return activity;
    }

    /** Types into the settings drawer's login form and taps the login button. */
    protected void logIn(String user, String password) {
        type(R.id.etUserAccount, user);
        type(R.id.etPasswordAccount, password);
        click(R.id.btnlogin);
    }

    /**
     * Starts the app and signs in as the stand-in's seeded user, agreeing to the terms of service:
     * the one online panel, Home, is connected and its areas show.
     */
    protected void signIn() {
        start();
        logIn("user@example.com", "secret123");
        waitFor(() -> UserSession.getInstance().getCurrentPanel() != null && !drawer.isDrawerOpen(Gravity.END)
                && UserSession.getInstance().getCurrentPanel().getAreas() != null
                && !UserSession.getInstance().getCurrentPanel().getAreas().isEmpty());
        Dialog terms = dialogWith(R.id.btnAgree);
        if (terms != null) terms.findViewById(R.id.btnAgree).performClick();
        settle();
    }

    /**
     * Waits until the app's background tasks (AsyncTask's pool) and web-service calls (their shared
     * client) have finished and their results have been shown: the areas screen, for one, fetches
     * and redraws several times as it opens, and the add-device wizard looks the code up twice.
     */
    protected void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Dispatcher calls = GetOkHttpClient.getInstance().dispatcher();
        waitFor(() -> pool.getActiveCount() == 0 && calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The last dialog showing that holds a view with the id, or null. */
    protected Dialog dialogWith(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) return dialogs.get(i);
        }
        return null;
    }

    /** The laid-out row of the list that shows the text somewhere, or null. */
    protected static View row(AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    /** Whether the view or one of its children is a TextView showing the text. */
    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The list of the popup window shown last (a popup menu's items, a drop-down list), or null. */
    protected static ListView popupList() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null ? null : findList(popup.getContentView());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    /** Picks the item showing the text from the popup menu shown last. */
    protected void choose(String item) {
        waitFor(() -> popupList() != null && row(popupList(), item) != null);
        ListView list = popupList();
        shadowOf(list).performItemClick(list.getPositionForView(row(list, item)));
        idle();
    }

    /** Taps the positive button of the alert dialog showing last. */
    protected void confirm() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && (ShadowDialog.getLatestDialog() instanceof AlertDialog || ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        idle();
    }

    protected void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(int id) {
        View view = activity.findViewById(id);
        if (view == null) fail("No view " + activity.getResources().getResourceEntryName(id) + " on the screen");
        view.performClick();
        idle();
    }

    /** Signs in and opens the main menu's item. */
    protected void openMainMenu(int item) {
        signIn();
        click(R.id.ibRightMenu);
        waitFor(() -> drawer.isDrawerOpen(Gravity.START) && activity.findViewById(R.id.llMore).isShown());
        click(R.id.llMore);
        waitFor(() -> screen("fragmentMainMenu") != null && activity.findViewById(item).isShown());
        click(item);
    }

    /** The visible page of the area on the main screen, or null. */
    protected View areaPage(int areaId) {
        Fragment main = screen("fragmentMain");
        if (main == null) return null;
        for (Fragment fragment : main.getChildFragmentManager().getFragments()) {
            if (fragment instanceof FragmentArea && fragment.getArguments().getInt("areaId") == areaId && fragment.isVisible()) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** The state shown on the visible page of the area, or "". */
    protected String areaStateShown(int areaId) {
        View page = areaPage(areaId);
        return page == null ? "" : ((TextView) page.findViewById(R.id.tvAreaState)).getText().toString();
    }

    /** The visible fragment with the tag MainActivity gives the screen, or null. */
    protected Fragment screen(String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible() ? fragment : null;
    }

    /**
     * A drawer slides on the frames the screen draws, which Robolectric doesn't draw: each frame's
     * scroll step is run here.
     */
    @Override
    protected void idle() {
        super.idle();
        if (drawer != null) drawer.computeScroll();
    }
}
