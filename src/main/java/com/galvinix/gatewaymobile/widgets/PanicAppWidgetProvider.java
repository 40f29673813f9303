/*
 * Drives a home-screen panic button widget. Taps are counted in a static counter, the button image
 * changes per tap, and the last tap starts SendQuickPanicService. Before any tap counts,
 * checkIfLackData verifies eight saved preferences, and if one is missing the settings screen
 * opens instead. The static widgetCreated and the actionMobileDeletedPref preference decide when a
 * newly enabled or re-added widget opens the settings screen, after a 1.5 second wait in
 * WaitProcess. Click-time view changes go through updateWidget, which targets every instance of
 * this provider.
 */
package com.galvinix.gatewaymobile.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.galvinix.gateway.suricataCore.persistence.EncryptedPrefs;
import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.activities.PanicWidgetSettingActivity;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.services.SendQuickPanicService;

public class PanicAppWidgetProvider extends AppWidgetProvider {

    private final String TAG = "PanicAppWidgetProvider";


    /**
     * Shared across broadcasts. A value of 1 means the next update opens settings, and
     * openQuickPanicSettings sets it to 2 so later updates do not reopen them.
     */
    private static int widgetCreated = 0;
    /**
     * Taps counted toward a send, from 0 to 3. It is static so it survives between click
     * broadcasts, and it is reset to 0 on send or by mUpdateTask.
     */
    private static int clickCount = 0;
    /**
     * Recorded on each counted click so that mUpdateTask, which runs later from mHandler, has a
     * Context to update the widget with.
     */
    private Context currentContext;
    private Handler mHandler = new Handler();
    public PanicAppWidgetProvider() {
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.d("testWidget", "onUpdate");
        // Only the first widget id receives the click intent. The broadcast targets this class
        // with action "Click", which onReceive handles, and request code 0 with
        // FLAG_UPDATE_CURRENT reuses the same PendingIntent.
        if ( appWidgetIds != null && appWidgetIds.length >= 1) {
            int widgetId = appWidgetIds[0];
            Intent panicIntent = new Intent(context, this.getClass());
            panicIntent.setAction("Click");

            PendingIntent pending = PendingIntent.getBroadcast(context, 0, panicIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            RemoteViews view = new RemoteViews(GatewayMobile.currentPackage, R.layout.panic_appwidget_info);
            view.setOnClickPendingIntent(R.id.ibSendPanic, pending);
            appWidgetManager.updateAppWidget(widgetId, view);
        }
    }

    /**
     * Returns true only when all eight panic settings are saved. Each read uses -1 as its default,
     * so a stored value still equal to -1 counts as missing and returns false at the first such
     * key, logging its position 1 to 8.
     */
    private boolean checkIfLackData() {
        if (GlobalMethods.getStringInPreference("panicAccountUser", "-1").equals("-1")) {
            Log.d("checkIfLackData", "1");
            return false;
        } else if (EncryptedPrefs.Str.PANIC_ACCOUNT_PASS.get().equals("-1")) {
            Log.d("checkIfLackData", "2");
            return false;
        } else if (GlobalMethods.getIntInPreference("panicPanelId", -1) == -1) {
            Log.d("checkIfLackData", "3");
            return false;
        } else if (GlobalMethods.getStringInPreference("header_panic", "-1").equals("-1")) {
            Log.d("checkIfLackData", "4");
            return false;
        } else if (GlobalMethods.getStringInPreference("header_refresh_panic", "-1").equals("-1")) {
            Log.d("checkIfLackData", "5");
            return false;
        } else if (GlobalMethods.getStringInPreference("panicRemotePass", "-1").equals("-1")) {
            Log.d("checkIfLackData", "6");
            return false;
        } else if (GlobalMethods.getStringInPreference("panicUserCode", "-1").equals("-1")) {
            Log.d("checkIfLackData", "7");
            return false;
        } else if (GlobalMethods.getIntInPreference("panicClickType", -1) == -1) {
            Log.d("checkIfLackData", "8");
            return false;
        }

        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive runs first and dispatches to onUpdate and onAppWidgetOptionsChanged. The
        // latter may already have reset actionMobileDeletedPref to -1, in which case the
        // options-changed branch below finds no 1 and does nothing.
        super.onReceive(context, intent);

        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
            // A mobilePowerStatus of 0 arms the settings prompt for the following update
            // broadcast.
            if (GlobalMethods.getIntInPreference("mobilePowerStatus", 0) == 0) {
                widgetCreated = 1;
            }
        }else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            if (widgetCreated == 1) {
                new WaitProcess(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
            // Flag read on the next options change, which then treats the widget as re-added and
            // opens settings again.
            GlobalMethods.setIntInPreference("actionMobileDeletedPref", 1);
        } else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)){
            // update panic widget
            if (GlobalMethods.getIntInPreference("actionMobileDeletedPref", 0) == 1) {
                GlobalMethods.setIntInPreference("actionMobileDeletedPref", -1);
                widgetCreated = 1;
                new WaitProcess(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
            // nothing to do
        } else if (intent.getAction().equals("Click")) {
            // handle panic click
            if (!checkIfLackData()) {
                // lacks data
                openQuickPanicSettings(context);
                return;
            }

            currentContext = context;

            // get click count
            if (clickCount < 3) {
                int clickType = GlobalMethods.getIntInPreference("panicClickType", 0);
                if (clickType == 0) {
                    // 3 click type
                    ++clickCount;
                } else if (clickType == 1) {
                    clickCount = 3;
                }
            }

            RemoteViews view = new RemoteViews(GatewayMobile.currentPackage, R.layout.panic_appwidget_info);

            // Trace for clickType 0: tap one gives 1, shows widget_panic_2 and starts a 2000 ms
            // reset; tap two gives 2 and widget_panic_3; tap three gives 3 and starts the service.
            // The reset is scheduled only on the first tap, so all three taps must land within 2 s
            // of it.
            switch (clickCount) {
                case 1:
                    mHandler.postDelayed(mUpdateTask, 2000);
                    view.setImageViewResource(R.id.ibSendPanic, R.drawable.widget_panic_2);
                    break;

                case 2:
                    view.setImageViewResource(R.id.ibSendPanic, R.drawable.widget_panic_3);
                    break;

                case 3:
                    // The count is reset before the service starts, so the next tap begins a fresh
                    // sequence even if starting fails.
                    clickCount = 0;

                    view.setImageViewResource(R.id.ibSendPanic, R.drawable.widget_panic_5);
                    view.setViewVisibility(R.id.pbQuickPanic, View.VISIBLE);
                    view.setTextViewText(R.id.tvQuickPanicStatus, context.getResources().getString(R.string.sending));
                    try {
                        // The exception is caught here so the widget returns to its idle state
                        // below.
                        context.startService(new Intent(context, SendQuickPanicService.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A fresh layout replaces the sending view, so the button returns to
                        // widget_panic_1 without the progress bar or status text.
                        view = new RemoteViews(GatewayMobile.currentPackage, R.layout.panic_appwidget_info);
                        view.setImageViewResource(R.id.ibSendPanic, R.drawable.widget_panic_1);
                        GlobalMethods.showShortTost(context, R.string.action_error);
                    }
                    break;

                // Reached when the count is still 0, for example with an unknown clickType. An
                // unmodified layout is still applied below.
                default: // 0
                    break;
            }

            updateWidget(context, view);
        }
    }

    /**
     * Applies the views to every widget of this provider through its ComponentName, not to a
     * single widget id.
     */
    public void updateWidget(Context context, RemoteViews remoteViews) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(new ComponentName(context, PanicAppWidgetProvider.class), remoteViews);
    }

    /**
     * Fires 2000 ms after the first tap. It restores the idle image if a click context was
     * recorded and clears the count, so an unfinished tap sequence is abandoned. removeCallbacks
     * drops any other pending copies of this task.
     */
    final Runnable mUpdateTask = new Runnable() {
        public void run() {
            if (currentContext != null){
                RemoteViews view = new RemoteViews(GatewayMobile.currentPackage, R.layout.panic_appwidget_info);
                view.setImageViewResource(R.id.ibSendPanic, R.drawable.widget_panic_1);
                updateWidget(currentContext, view);
            }

            clickCount = 0;
            mHandler.removeCallbacks(this);
        }
    };

    @Override
    public void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
                newOptions);

        // Runs inside super.onReceive, before onReceive's own options-changed branch. It consumes
        // the deleted flag by setting it to -1, so the settings prompt opens once per re-add.
        if (GlobalMethods.getIntInPreference("actionMobileDeletedPref", 0) == 1) {
            // update panic widget
            GlobalMethods.setIntInPreference("actionMobileDeletedPref", -1);
            widgetCreated = 1;
            new WaitProcess(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void openQuickPanicSettings(Context context) {
        // Setting 2 disarms the update-time prompt, so further update broadcasts do not reopen
        // settings.
        widgetCreated = 2;
        Intent backupIntent = new Intent(context, PanicWidgetSettingActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                backupIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            Log.d("testWidget", "send");

            // The settings activity is launched by sending the PendingIntent at once. A cancelled
            // intent is only printed.
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits 1500 ms on the thread pool. onPostExecute then runs on the main thread and opens the
     * settings screen with the Context given at construction.
     */
    class WaitProcess extends AsyncTask<String, Integer, String> {

        private Context context;
        public WaitProcess(Context context){
            this.context = context;
        }

        @Override
        protected String doInBackground(String... aurl) {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            openQuickPanicSettings(context);

        }
    }

}
