/*
 * Static helpers shared across the Android app, grouped by concern: panel-version parsing, input
 * validation, screen measurement, date parsing and time-zone shifting, key-value storage, toasts
 * and dialogs, permission and device-state checks, and small view utilities. All preference
 * helpers use the same "general_params" file. The Context-taking ones use the caller's context,
 * while the String, long and int ones go through the GatewayMobile singleton. Some helpers depend
 * on each other: getDurationBetweenCurrent parses with getDateByFormat and then shifts with
 * convertDateToLocal, saveTos pairs with getSavedTos, and saveMapInSharedPref pairs with
 * loadMapFromSharedPref through a Gson JSON string.
 */
package com.galvinix.gatewaymobile.global;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.galvinix.gateway.suricataCore.persistence.EncryptedPrefs;
import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.ShortcutBadger.ShortcutBadgeException;
import com.galvinix.gatewaymobile.ShortcutBadger.ShortcutBadger;
import com.galvinix.gatewaymobile.interfaces.AlertMagnatic;
import com.galvinix.gatewaymobile.models.PanelModel;
import com.galvinix.gatewaymobile.network.model.response.TosData;
import com.galvinix.gatewaymobile.server.WebService;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class GlobalMethods {

    /**
     * Computed once when the class loads; true on API 26 and above.
     */
    public static final boolean IS_OREO = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O;

    /**
     * True on API 24 and above.
     */
    public static final boolean IS_NOUGAT = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

    private static final String TAG = "GlobalMethods";

    /**
     * Only a first character of '1' gives true: "1.2.3" is true, while "2.0.0" and "0.9.1" are
     * false. A null panel or null version keeps the '0' default and returns false. An empty
     * version string throws StringIndexOutOfBoundsException at charAt(0).
     */
    public static boolean isPanelVerStartWithOne(PanelModel panel) throws NullPointerException {
        char startWord = '0';
        if (panel != null && panel.getPanelVersion() != null) {
            startWord = panel.getPanelVersion().charAt(0);
        }

        if (startWord == '0')
            return false;
        if (startWord == '1') {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the third dot-separated field as an int, so "1.4.17" gives 17. A null panel or null
     * version returns 0. A version with fewer than three fields throws
     * ArrayIndexOutOfBoundsException, and a non-numeric third field throws NumberFormatException.
     */
    public static int getPanelSubVersion(PanelModel panel) throws NullPointerException {
        if (panel == null)
            return 0;
        String fullVersion = panel.getPanelVersion();
        if (fullVersion == null)
            return 0;
        // The dot is escaped because split takes a regex, and an unescaped "." would match every
        // character.
        String[] mP2SeperateVersion = fullVersion.split("\\.");
        String subVersion = mP2SeperateVersion[2];
        return Integer.parseInt(subVersion);
    }

    private enum Side {DOWN, UP, RIGHT, LEFT}

    public static String getAppName(Context context) {
        return context.getResources().getString(R.string.app_name);
    }

    /**
     * Keeps the manufacturer out of the result when the model already starts with it. MANUFACTURER
     * "Google" with MODEL "Google Pixel" gives "Google Pixel", while "Samsung" with "SM-G991B"
     * gives "Samsung SM-G991B". The prefix test is case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer))
            return model;
        else
            return manufacturer + " " + model;

    }

    public static boolean validateEmail(String email) {
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Divides pixel width and height by their own axis dpi, then takes the diagonal by Pythagoras.
     * The result is bucketed rather than returned as measured: 1600x2560 px at 320 dpi is 5 by 8
     * inches, about 9.43, and returns 9.0. A 7.5-inch diagonal returns 6.5, and anything at 6.5 or
     * below returns -1.
     */
    public static double getScreenInches(Context contexts) {
        double diagonal = -1;
        DisplayMetrics metrics = contexts.getResources().getDisplayMetrics();
        float widthInches = getScreenWidth(contexts) / metrics.xdpi;
        float heightInches = getScreenHeight(contexts) / metrics.ydpi;
        diagonal = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));

        if (diagonal > 9.0) {
            diagonal = 9.0;
        } else if (diagonal > 6.5) {
            diagonal = 6.5;
        } else {
            diagonal = -1;
        }
        return diagonal;
    }

    /**
     * Accepts exactly twelve hex digits with no separators. "001A2B3C4D5E" matches, while the
     * colon-separated form of the same address fails.
     */
    public static boolean validateMac(String code) {
        Pattern pattern = Pattern.compile("^([0-9A-Fa-f]{2}){5}([0-9A-Fa-f]{2})$");
        Matcher matcher = pattern.matcher(code);
        return matcher.matches();
    }

    /**
     * Allows only ASCII A-Z (65-90), a-z (97-122) and 0-9 (48-57), plus any Unicode space
     * separator. Every other character, including tab and punctuation, makes the result false.
     * "Zone 1" passes, "Zone-1" fails, and an empty string passes because the loop never runs.
     */
    public static boolean validateJustNumbersWords(String code) {
        for (int i = 0; i < code.length(); i++) {
            if ((code.charAt(i) > 90 || code.charAt(i) < 65) && (code.charAt(i) > 122 || code.charAt(i) < 97)
                    && (code.charAt(i) > 57 || code.charAt(i) < 48) && !Character.isSpaceChar(code.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only a 401 in the first slot after TestSession counts as an expired session. Any other
     * value, including the array's initial 0 if the slot is never written, returns true.
     */
    public static boolean checkSession(String sessionId) {

        WebService webService = WebService.getInstance();
        int[] responseCodeRes = new int[2];
        webService.TestSession(sessionId, responseCodeRes);
        if (responseCodeRes[0] == 401) {
            return false;
        } else
            return true;

    }

    /**
     * A non-null active network that reports connected returns true whatever its transport type.
     * Everything else, including no network at all, returns false.
     */
    public static boolean IsNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            Log.d("IsNetworkConnected", "isConnected");

            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                ;
            }
            return true;
        } else {
            Log.d("IsNetworkConnected", "not connected");
        }
        return false;
    }

    /**
     * The title and button caption are fixed English strings. The button only cancels the dialog
     * and has no callback.
     */
    public static void ShowAlertDialog(Context context, String bodyMsg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Message");
        builder.setMessage(bodyMsg).setCancelable(true).setPositiveButton("OK", (dialogInterface, i) -> dialogInterface.cancel());

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Takes epoch milliseconds as text and formats the instant in UTC, not the device zone.
     * Pattern letter 'k' counts hours 1-24, so "0" gives "01/01/70  24:00:00" with two spaces.
     * Non-numeric or null input raises NumberFormatException, which is caught and yields null.
     */
    public static String getDateTime(String _epoche) {
        Calendar calendar = Calendar.getInstance();
        String stringDate = null;
        try {
            calendar.setTimeInMillis(Long.valueOf(_epoche));
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy  k:mm:ss", Locale.getDefault());
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            stringDate = formatter.format(calendar.getTime());
        } catch (NumberFormatException e) {
            Log.e("getDateTime", "NumberFormatException message=" + e.getMessage());
        }
        return stringDate;
    }

    /**
     * Same conversion as getDateTime with '@' as the separator, so "0" gives "01/01/70@24:00:00".
     * It logs under the same tag, and bad input also returns null.
     */
    public static String getDateTimeOther(String _epoche) {
        Calendar calendar = Calendar.getInstance();
        String stringDate = null;
        try {
            calendar.setTimeInMillis(Long.valueOf(_epoche));
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "dd/MM/yy@k:mm:ss", Locale.getDefault());
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            stringDate = formatter.format(calendar.getTime());
        } catch (NumberFormatException e) {
            Log.e("getDateTime", "NumberFormatException message=" + e.getMessage());
        }
        return stringDate;

    }

    /**
     * Parses with the device locale and default time zone. A ParseException is printed and null is
     * returned, so callers must null-check the result.
     */
    public static Date convertStringToDate(String format, String date) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        Date d = null;
        try {
            d = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;

    }

    /**
     * A null context returns -1 instead of throwing. The width comes from the default display's
     * metrics.
     */
    public static int getScreenWidth(Context context) {
        if (context == null)
            return -1;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        return metrics.widthPixels;

    }

    /**
     * Unlike getScreenWidth this has no null guard, so a null context throws NullPointerException.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        return metrics.heightPixels;

    }

    /**
     * Gson writes the Integer keys as JSON strings, so {1="a"} is stored as {"1":"a"} under
     * mapName. apply() writes asynchronously and does not report a failure.
     */
    public static void saveMapInSharedPref(Context mContext, String mapName, Map<Integer, String> inputMap) {
        SharedPreferences pSharedPref = mContext.getSharedPreferences("general_params", Context.MODE_PRIVATE);
        if (pSharedPref != null) {
            String jsonString = new com.google.gson.Gson().toJson(inputMap);
            pSharedPref.edit().putString(mapName, jsonString).apply();

        }
    }

    /**
     * A missing key reads back as "{}" and yields an empty map. The TypeToken makes Gson turn the
     * string keys back into Integers. Malformed JSON is caught, and the empty HashMap created
     * first is returned.
     */
    public static Map<Integer, String> loadMapFromSharedPref(String mapName, Context mContext) {
        Map<Integer, String> outputMap = new HashMap<>();
        SharedPreferences pSharedPref = mContext.getSharedPreferences("general_params", Context.MODE_PRIVATE);
        try {
            String jsonString = pSharedPref.getString(mapName, new JSONObject().toString());
            Type type = new com.google.gson.reflect.TypeToken<HashMap<Integer, String>>() {
            }.getType();
            outputMap = new com.google.gson.Gson().fromJson(jsonString, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputMap;
    }

    /**
     * A null context silently skips the write.
     */
    public static void setBooleanInPreference(Context mContext, String key, boolean value) {
        if (mContext == null) {
            return;
        }

        SharedPreferences sharedpreferences = mContext.getSharedPreferences("general_params", Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * A null context returns false, not the caller's default value.
     */
    public static boolean getBooleanInPreference(Context mContext, String key, boolean defualt) {
        if (mContext == null) {
            return false;
        }

        SharedPreferences sharedpreferences = mContext.getSharedPreferences("general_params", Context.MODE_PRIVATE);
        return sharedpreferences.getBoolean(key, defualt);
    }

    /**
     * Uses the application singleton instead of a passed context, so it can be called without a
     * Context. If the instance is null the write is dropped.
     */
    public static void setStringInPreference(final String key, final String value) {
        if (GatewayMobile.getInstance() == null) {
            return;
        }

        SharedPreferences sharedpreferences = GatewayMobile.getInstance().getSharedPreferences("general_params", Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns the given default when the application instance is null or the key is absent.
     */
    public static String getStringInPreference(final String key, final String defualtStr) {
        if (GatewayMobile.getInstance() == null) {
            return defualtStr;
        }
        SharedPreferences sharedpreferences = GatewayMobile.getInstance().getSharedPreferences("general_params", Context.MODE_PRIVATE);
        return sharedpreferences.getString(key, defualtStr);
    }

    /**
     * The value is a boxed Long, so passing null throws NullPointerException when it is unboxed
     * for putLong.
     */
    public static void setLongInPreference(final String key, Long value) {
        if (GatewayMobile.getInstance() == null) {
            return;
        }

        SharedPreferences sharedpreferences = GatewayMobile.getInstance().getSharedPreferences("general_params", Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLongInPreference(final String key, long defualtLong) {
        if (GatewayMobile.getInstance() == null) {
            return defualtLong;
        }

        SharedPreferences sharedpreferences = GatewayMobile.getInstance().getSharedPreferences("general_params", Context.MODE_PRIVATE);
        return sharedpreferences.getLong(key, defualtLong);
    }


    public static void setIntInPreference(final String key, final int value) {
        if (GatewayMobile.getInstance() == null) {
            return;
        }

        SharedPreferences sharedpreferences = GatewayMobile.getInstance().getSharedPreferences("general_params", Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getIntInPreference(final String key, final int defualtInt) {
        if (GatewayMobile.getInstance() == null) {
            return defualtInt;
        }

        SharedPreferences sharedpreferences = GatewayMobile.getInstance().getSharedPreferences("general_params", Context.MODE_PRIVATE);
        return sharedpreferences.getInt(key, defualtInt);
    }

    /**
     * Requires GatewayMobile.getInstance() to be non-null. It commits one edit per key, each
     * applied separately.
     */
    public static void clearSinglesSharedPreference(ArrayList<String> keys) {
        SharedPreferences pSharedPref = GatewayMobile.getInstance().getSharedPreferences("general_params", Context.MODE_PRIVATE);


        for (int a = 0; a < keys.size(); a++) {
            pSharedPref.edit().remove(keys.get(a)).apply();
        }
    }

    /**
     * Wipes every key in general_params. That includes maps, TOS data and the panic-account user
     * name written by other helpers here, but not values held in EncryptedPrefs.
     */
    public static void clearSharedPreference(Context mContext) {
        if (mContext == null) {
            return;
        }

        SharedPreferences sharedpreferences = mContext.getSharedPreferences("general_params", Context.MODE_PRIVATE);
        Editor editor = sharedpreferences.edit();
        editor.clear();
        editor.apply();

    }

    /**
     * Lower-cases the whole word, then upper-cases the first character only when it is a letter,
     * so "hELLO" gives "Hello". A leading non-letter is not copied: "1abc" gives "abc". An empty
     * string throws inside the try and returns "". A null word throws before the try.
     */
    public static String CapitalLetterWord(String word) {
        String ret = "";
        String str = word.toLowerCase();
        try{
                if (Character.isLetter(str.charAt(0))) {
                    ret = Character.toString(str.charAt(0)).toUpperCase();
                }

                if(str.length() > 1) {
                    ret += str.substring(1);
                }
            }catch (Exception e){
            Log.e("CapitalLetterWord",e.getMessage());

        }
        return ret;
    }

    /**
     * Passes the application context to the badger. Badge errors are swallowed, so a launcher
     * without badge support does nothing.
     */
    public static void setShortcutBudget(Context mContext, int count) {
        try {
            ShortcutBadger.setBadge(mContext.getApplicationContext(), count);
        } catch (ShortcutBadgeException ignored) {

        }
    }

    /**
     * Looks only at the first running-process entry. The result is true only when that entry's
     * importanceReasonComponent is set and belongs to GatewayMobile.currentPackage. An empty list
     * throws IndexOutOfBoundsException at get(0).
     */
    public static boolean isForeground(Context mContext) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningTaskInfo = manager.getRunningAppProcesses();

        ActivityManager.RunningAppProcessInfo componentInfo = runningTaskInfo.get(0);

        return componentInfo.importanceReasonComponent != null
                && componentInfo.importanceReasonComponent.getPackageName().equals(GatewayMobile.currentPackage);
    }

    /**
     * Both ringing and off-hook count as in a call, because any state other than idle returns
     * true.
     */
    public static boolean isUserInCall(Context mContext) {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        int state = tm.getCallState();

        if (state != TelephonyManager.CALL_STATE_IDLE) {
            return true;
        } else
            return false;
    }

    /**
     * A null context is ignored, so this is safe to call after an Activity has been torn down.
     */
    public static void showShortTost(Context mContext, String message) {
        if (mContext != null) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLongTost(Context mContext, String message) {
        if (mContext != null) {
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hands the resource id straight to Toast, so an unknown id throws
     * Resources.NotFoundException, unlike the short variant below.
     */
    public static void showLongTost(Context mContext, int messageRes) {
        if (mContext != null) {
            Toast.makeText(mContext, messageRes, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resolves the string first, so a bad resource id is only logged and no toast appears.
     */
    public static void showShortTost(Context mContext, int messageRes) {
        if (mContext == null)
            return;

        Resources resources = mContext.getResources();
        try {
            Toast.makeText(mContext, resources.getString(messageRes),
                    Toast.LENGTH_SHORT).show();
        } catch (NotFoundException e) {
            Log.d("exception", "msg:" + e.getMessage());
        }
    }

    /**
     * Each call owns one MediaPlayer, released on completion, on a playback error, or on any setup
     * failure. prepare() runs synchronously on the calling thread.
     */
    public static void playUri(Uri uri, Context mContext) {

        MediaPlayer mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(mContext, uri);
            // The stream type must be set before prepare() for it to take effect on that playback.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);

            try {
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                return;
            }
            mediaPlayer.setOnCompletionListener(mp -> {
                mp.release();
            });
            // Returning true marks the error as handled. Otherwise MediaPlayer would also call the
            // completion listener and release the player a second time.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                mp.release();
                return true;
            });
            mediaPlayer.start();
        } catch (IllegalArgumentException | IOException e1) {
            e1.printStackTrace();
            mediaPlayer.release();
        }
    }

    /**
     * Needs a focused view to get a window token. With no current focus the keyboard is left as it
     * is.
     */
    public static void closeSoftKey(Activity context) {
        if (context != null && context.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(context.getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    @SuppressWarnings("ConstantConditions")
    public static void closeSoftKey(View view) {
        if (view != null && view.getContext() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * requestWindowFeature must run before setContentView, or the framework throws
     * AndroidRuntimeException. The title bar is removed and the given drawable becomes the window
     * background.
     */
    public static Dialog createCustomDialog(Context mContext,
                                            int layout, Drawable d) {
        Dialog mDialog = new Dialog(mContext);

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(
                d);
        mDialog.setContentView(layout);

        return mDialog;
    }

    /**
     * Changes only direct children, not nested descendants. A null container fails the loop
     * condition and does nothing.
     */
    public static void toggleViewsOfContainer(ViewGroup container, boolean toggle) {
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            view.setEnabled(toggle);
        }
    }

    /**
     * Keeps the last five digits of the current epoch milliseconds. 1700000012345 gives "12345",
     * and "00042" parses to 42. The range is 0-99999, values repeat every 100 seconds, and calls
     * in the same millisecond return the same number.
     */
    public static int getUniqNumber() {
        int msgNum = 1000;
        String lsUniqMsgNumber = String.valueOf(new Date()
                .getTime());
        lsUniqMsgNumber = lsUniqMsgNumber.substring(lsUniqMsgNumber.length() - 5);

        try {

            msgNum = Integer.valueOf(lsUniqMsgNumber);
        } catch (NumberFormatException e) {
            msgNum = 1000;
        }

        return msgNum;
    }

    /**
     * Returns true only when every field has text. Every empty field gets the error message,
     * because the loop does not stop at the first one. An empty array returns true.
     */
    public static boolean validateEmptyFields(EditText[] allg, Context mContext) {

        boolean hasError = true;
        for (int a = 0; a < allg.length; a++) {
            if ((allg[a].getText() == null)
                    || (allg[a].getText().length() < 1)) {
                allg[a].setError(mContext.getResources().getString(
                        R.string.emptyField_error));
                hasError = false;
            }
        }
        return hasError;
    }

    /**
     * Tries an object first and then an array, so "{\"a\":1}" and "[1,2]" both return true, while
     * "abc" returns false.
     */
    public static boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks up the private "mPopup" field by reflection and calls setForceShowIcon(true) on the
     * helper it holds. Any failure, such as a missing field or method or denied access, is caught
     * and printed, and the menu keeps its default icon handling.
     */
    @SuppressWarnings("JavaReflectionMemberAccess")
    public static void setForceShowIcon(PopupMenu popupMenu) {
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForce = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForce.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the caller's list in place and returns it. After the call the order follows HashSet
     * iteration, not the original order, so ["b","a","b"] leaves two elements in hash order.
     */
    public static ArrayList<String> removeDuplicate(ArrayList<String> arr) {

        HashSet<String> unqSet = new HashSet<>(arr);

        arr.clear();
        arr.addAll(unqSet);

        return arr;
    }

    /**
     * Reaches two levels: each child, and each child of a ViewGroup child. Views nested deeper are
     * not enabled or disabled.
     */
    public static void disableLinearlayoutChilds(LinearLayout currentLayout,
                                                 boolean enable) {
        View currentChild;
        for (int i = 0; i < currentLayout.getChildCount(); i++) {
            currentChild = currentLayout.getChildAt(i);
            currentChild.setEnabled(enable);
            if (currentChild instanceof ViewGroup) {
                ViewGroup VG = (ViewGroup) currentChild;
                for (int j = 0; j < VG.getChildCount(); j++) {
                    VG.getChildAt(j).setEnabled(enable);
                }
            }
        }
    }

    /**
     * Sizes the buffer from available() and fills it with a single read(), then decodes with the
     * platform default charset. Any IOException, such as a missing asset, returns "".
     */
    private static String readfromAsset(Context context, String fileName) {
        String data = "";
        try {
            InputStream is = context.getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            data = new String(buffer);

        } catch (IOException ignored) {

        }
        return data;

    }

    /**
     * The asset must be JSON with "user" and "pass" string fields. The user goes into plain
     * preferences and the password into EncryptedPrefs. If either field is missing, or the asset
     * is absent (empty text), a JSONException is thrown before either write, so nothing is saved.
     */
    public static void saveDefaultUser(Context context) {
        String data = readfromAsset(context, "account_default.txt");
        try {

            JSONObject json = new JSONObject(data);
            String strUser = json.getString("user");
            String strPass = json.getString("pass");

            GlobalMethods.setStringInPreference("panicAccountUser", strUser);
            EncryptedPrefs.Str.PANIC_ACCOUNT_PASS.set(strPass);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses default-locale symbols and the device time zone. A parse failure is logged and returns
     * null.
     */
    public static Date getDateByFormat(String pattern, String dateToConvert) {
        SimpleDateFormat frm = new SimpleDateFormat(pattern,
                DateFormatSymbols.getInstance());
        Date date = null;
        try {
            date = frm.parse(dateToConvert);
        } catch (ParseException e) {
            Log.d("getDateTime", "ParseException :" + e.getMessage());
            e.printStackTrace();
        }
        return date;
    }

    // Convert a given date from a TimeZone to another
    public static Date convertDateToLocal(Date dateFrom, String fromTimeZone) {

        // Formats dateFrom as wall-clock text in the device zone, then parses that text as if it
        // were in fromTimeZone. With the device at UTC+2 and fromTimeZone "UTC", 12:00 UTC becomes
        // "14:00:00", which is read as 14:00 UTC, two hours later. Milliseconds are dropped, and
        // any failure returns null.
        SimpleDateFormat sdfFromDef = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat sdfTo = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        sdfFromDef.setTimeZone(TimeZone.getTimeZone(fromTimeZone));
        sdfTo.setTimeZone(TimeZone.getDefault());

        Date dateConverted = null;
        try {
            dateConverted = sdfFromDef.parse(sdfTo.format(dateFrom));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return dateConverted;
    }

    /**
     * Returns the milliseconds from now until expDate, negative once it has passed. It returns -1
     * for a null context, an empty string or an unparsable date.
     */
    public static long getDurationBetweenCurrent(String expDate, Context mContext) {
        long duration = -1;
        if (mContext == null)
            return -1;

        if (!TextUtils.isEmpty(expDate)) {
            // The regex cuts any fraction longer than three digits down to three, so ".1234567Z"
            // becomes ".123Z". Because the pattern needs exactly ".SSS", input with no fraction,
            // such as "2030-01-01T00:00:00Z", fails to parse and returns -1.
            Date date = getDateByFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", expDate.replaceAll("(\\.\\d{3})\\d*Z$", "$1Z"));
            if (date != null) {
                // The literal 'Z' in the pattern makes the parse read the text in the device zone.
                // Re-reading the same wall-clock time as UTC restores the intended instant: at
                // UTC+2, "00:00" parses as 22:00 UTC the day before and comes back as 00:00 UTC.
                Date dateConverted = convertDateToLocal(date, "UTC", mContext);
                Date currentDate = new Date(System.currentTimeMillis());
                duration = dateConverted.getTime() - currentDate.getTime();
            }
        }
        return duration;
    }

    // Convert a given date from a TimeZone to another
    public static Date convertDateToLocal(Date dateFrom, String fromTimeZone, Context context) {

        // Follows the same format-then-parse shift as the two-argument overload, but with the
        // configuration's primary locale. A null context or null date returns null.
        if (context == null)
            return null;
        if (dateFrom == null)
            return null;


        SimpleDateFormat sdfFromDef;
        SimpleDateFormat sdfTo;

        // API 24 added a locale list. Older versions only expose the single Configuration.locale
        // field.
        if (Build.VERSION.SDK_INT >= 24) {
            sdfFromDef = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", context.getResources().getConfiguration().getLocales().get(0));
            sdfTo = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", context.getResources().getConfiguration().getLocales().get(0));
        } else {
            sdfFromDef = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", context.getResources().getConfiguration().locale);
            sdfTo = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", context.getResources().getConfiguration().locale);
        }

        sdfFromDef.setTimeZone(TimeZone.getTimeZone(fromTimeZone));
        if (sdfTo != null)
            sdfTo.setTimeZone(TimeZone.getDefault());

        Date dateConverted = null;
        try {
            dateConverted = sdfFromDef.parse(sdfTo.format(dateFrom));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateConverted;
    }

    /**
     * Inflates adapter position 0 with no parent constraints and returns its natural height. It
     * requires a non-null adapter with at least one item, and rows of different heights are not
     * considered.
     */
    public static int calculateHeightItem(GridView listview) {
        View view = listview.getAdapter().getView(0, null, listview);
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED));

        return view.getMeasuredHeight();
    }

    /**
     * Same measurement as the GridView overload: position 0 is measured with unspecified width and
     * height specs.
     */
    public static int calculateHeightItem(ListView listview) {
        View view = listview.getAdapter().getView(0, null, listview);
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED));

        return view.getMeasuredHeight();
    }

    /**
     * Fades from 70% to full opacity over 100 ms. fillAfter keeps the final alpha after the
     * animation ends.
     */
    public static AlphaAnimation initFading() {
        AlphaAnimation fade = new AlphaAnimation(0.7f, 1.0f);
        fade.setDuration(100);
        fade.setFillAfter(true);
        return fade;
    }

    /**
     * Ends fully transparent and stays that way because of fillAfter. The view keeps its
     * visibility and layout, so it still takes up space.
     */
    public static AlphaAnimation initFadingOut() {
        AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
        fade.setDuration(100);
        fade.setFillAfter(true);
        return fade;
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException. The work is posted
     * with runOnUiThread, so callers may be on any thread. target receives true for the positive
     * button and false for the negative one.
     */
    public static void getConfirmDialog(final Context mContext, final String title,
                                        final String msg, final String positiveBtnCaption, final String negativeBtnCaption,
                                        final int imageResource, final boolean isCancelable, final AlertMagnatic target) {
        ((Activity) mContext).runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(msg).setTitle(title).setIcon(imageResource).setCancelable(isCancelable)

                    .setPositiveButton(positiveBtnCaption, (dialog, id) -> target.onButtonClicked(true))
                    .setNegativeButton(negativeBtnCaption, (dialog, id) -> target.onButtonClicked(false));
            AlertDialog alert = builder.create();
            alert.setCancelable(isCancelable);

            alert.show();
            // The cancel listener is set only for cancelable dialogs, so back or an outside tap
            // also reports false. Otherwise only the two buttons can close the dialog.
            if (isCancelable) {
                alert.setOnCancelListener(dialog -> target.onButtonClicked(false));
            }
        });
    }

    public static boolean checkCameraPermission(Context mContext) {

        return (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);

    }

    /**
     * True only when a LocationManager exists, the GPS provider is enabled, and GPS is listed
     * among all providers. Network-only location counts as off.
     */
    public static boolean isServiceLocationEnabled(Context context) {

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return !(lm == null || !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) && lm.getAllProviders() != null && lm.getAllProviders().contains(LocationManager.GPS_PROVIDER);

    }

    /**
     * Requires both fine and coarse location to be granted. A null context returns false.
     */
    public static boolean checkScanWifiPermission(Context mContext) {
        boolean checkScan = false;
        try {
            if (mContext == null)
                return false;
            checkScan = (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkScan;
    }

    /** Registers a receiver that other apps' broadcasts don't reach, as MainActivity does. */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Below API 33 the RECEIVER_NOT_EXPORTED flag does not exist. Instead, a sender must hold
        // the package-derived permission string. The null handler runs onReceive on the main
        // thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Unlike checkScanWifiPermission, either fine or coarse location is enough here.
     */
    public static boolean checkLocationPermission(Context mContext) {
        boolean checkGps = false;
        try {
            if (mContext == null)
                return false;
            checkGps = (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkGps;
    }

    /**
     * "1A" gives 26 and "-1A" gives -26. A "0x" prefix, a null string, or a value above 7FFFFFFF
     * such as "FFFFFFFF" throws NumberFormatException.
     */
    public static int convertHexToDec(final String hexVallue) {
        return Integer.parseInt(hexVallue, 16);
    }

    /**
     * Returns RTL as soon as any character has the strong right-to-left class.
     * DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC is a separate value and is tested as well.
     */
    public static int getTextDirection(final String text) {
        // The scan stops at the first strong right-to-left character. Empty text, or text with
        // only neutral or left-to-right characters, returns LTR, and null text throws
        // NullPointerException.
        final int len = text.length();
        for (int i = 0; i < len; ++i)
            if (Character.getDirectionality(text.charAt(i)) == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                    || Character.getDirectionality(text.charAt(i)) == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC)
                return View.TEXT_DIRECTION_RTL;
        return View.TEXT_DIRECTION_LTR;
    }

    /**
     * Throws IllegalArgumentException, not NullPointerException, so callers catching the former
     * handle null here.
     */
    public static void checkIsNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("value was null");
        }
    }

    /**
     * Maps trouble identifiers to strings in the context's current locale, building a fresh map on
     * each call. "low_battery" and "battery_low" both resolve to the same trouble_low_battery
     * text.
     */
    public static Map<String, String> configTroubleTranslate(Context mContext) {
        Map<String, String> map = new HashMap<>();
        Resources resources = mContext.getResources();

        map.put("fire_alarm", resources.getString(R.string.fire_alarm));
        map.put("fuse_fail", resources.getString(R.string.fuse_fail));
        map.put("sdcard_fail", resources.getString(R.string.sdcard_fail));
        map.put("gsm_line_fail", resources.getString(R.string.gsm_line_fail));
        map.put("duress_alarm", resources.getString(R.string.duress_alarm));
        map.put("code_attempts_alarm", resources.getString(R.string.code_attempts_alarm));
        map.put("can_bus_fail", resources.getString(R.string.can_bus_fail));
        map.put("gprs_fail", resources.getString(R.string.gprs_fail));
        map.put("mains_fail", resources.getString(R.string.mains_fail));
        map.put("ethernet_fail", resources.getString(R.string.ethernet_fail));
        map.put("real_time_clock_status", resources.getString(R.string.real_time_clock_status));
        map.put("phone_line_fail", resources.getString(R.string.phone_line_fail));
        map.put("rf_jamming_alarm", resources.getString(R.string.rf_jamming_alarm));
        map.put("dect_fail", resources.getString(R.string.dect_failed));
        map.put("low_battery", resources.getString(R.string.trouble_low_battery));
        map.put("panel_tamper", resources.getString(R.string.panel_tamper));
        map.put("medical_alarm", resources.getString(R.string.medical_alarm));
        map.put("tamper_alarm", resources.getString(R.string.trouble_tamper_alarm));
        map.put("chime", resources.getString(R.string.chime));
        map.put("zone_24H_alarm", resources.getString(R.string.zone_24H_alarm));
        map.put("battery_low", resources.getString(R.string.trouble_low_battery));
        map.put("supervision_alarm", resources.getString(R.string.supervision_alarm));
        map.put("sensor_watch_alarm", resources.getString(R.string.sensor_watch_alarm));
        map.put("monitor_alarm", resources.getString(R.string.trouble_monitor_alarm));

        return map;
    }

    /**
     * If no installed app handles ACTION_VIEW for the parsed Uri, startActivity throws
     * ActivityNotFoundException.
     */
    public static void openLinkInBrowser(Context mContext, String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
        mContext.startActivity(browserIntent);
    }

    /**
     * Stores the id and the URL under two separate keys through the singleton-backed setters.
     * These writes are dropped if the application instance is null.
     */
    public static void saveTos(TosData latestTOS) {
        GlobalMethods.setIntInPreference("LatestTosId", latestTOS.getId());
        GlobalMethods.setStringInPreference("LatestTosUrl", latestTOS.getUrl());
    }

    /**
     * An id of -1 means nothing has been saved. In that case the URL falls back to a built-in
     * default.
     */
    public static TosData getSavedTos() {
        return new TosData(GlobalMethods.getIntInPreference("LatestTosId", -1), GlobalMethods.getStringInPreference("LatestTosUrl", "https://www.gateway-vendor.example/tos/"));
    }

    /**
     * Caps the font scale at 1.15 and rescales scaledDensity to match. At a 1.3 system scale with
     * density 2.75, the result is fontScale 1.15 and scaledDensity 3.1625. Scales at or below the
     * cap leave both the configuration and the resources unchanged, and the passed Configuration
     * object is changed in place.
     */
    public static void adjustFontScale(Context mContext, Configuration configuration) {
        if (configuration.fontScale > 1.15) {
            configuration.fontScale = 1.15f;
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            mContext.getResources().updateConfiguration(configuration, metrics);
        }
    }
}
