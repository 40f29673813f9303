/*
 * Gathers app-wide helpers that reach resources and system services through the App singleton:
 * resource lookups, toasts, SDK-level checks, keyboard and screen-size helpers, and a lookup table
 * of device type codes. Location access runs as a chain: getLastKnownLocation calls
 * withLocationService, which either asks for location permission through withGrantedPermissions or
 * shows a dialog pointing to location settings. The Wi-Fi helpers request a Wi-Fi network, bind
 * the whole process to it while the given operation runs, then unbind; the async variant runs the
 * operation on its own thread through asyncPromise. Most helpers call App.get(), so the
 * application instance must exist first.
 */
package com.galvinix.gateway.suricataCore.util

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.graphics.Insets
import android.graphics.drawable.Drawable
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Pair
import android.util.Patterns
import android.view.View
import android.view.WindowInsets
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.galvinix.gateway.suricataCore.App
import com.galvinix.gateway.suricataCore.R
import com.galvinix.gateway.suricataCore.persistence.Prefs
import com.galvinix.gateway.suricataCore.util.androidpermissions.PermissionManager

import java.util.HashMap
import java.util.concurrent.Executors

import org.jdeferred.Promise
import org.jdeferred.impl.DeferredObject

/**
 * Day-first date pattern; as a top-level var it can be reassigned at run time, and every later
 * reader then sees the new value.
 */
var dateFormat = "dd/MM/yyyy"

/**
 * The JvmName gives this getter the Java name dateTimeFormat, so it does not clash with the
 * getDateTimeFormat function below, which would otherwise have the same JVM signature.
 */
@get:JvmName("dateTimeFormat")
var dateTimeFormat = "dd/MM/yyyy HH:mm:ss"

fun getDateTimeFormat() = dateTimeFormat

/**
 * Each of these version checks returns true on the named SDK level and on every later one; the
 * names are kept as they are.
 */
fun isLollypop() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

fun isMarshmello() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

fun isNugat() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

fun isOreo() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

/**
 * Returns null for a null or empty collection and returns the single element unchanged when there
 * is one. Otherwise it appends each value followed by the separator, then deletes the trailing
 * separator.
 */
fun concat(values: Collection<String>?, separator: String): String? {
    if (values === null || values.isEmpty()) {
        return null
    } else if (values.size == 1) {
        return values.iterator().next()
    } else {
        val buf = StringBuilder()
        for (str in values) {
            buf.append(str).append(separator)
        }

        // For [a, b] with separator ", " the buffer holds "a, b, ", and deleting the last 2
        // characters leaves "a, b".
        buf.delete(buf.length - separator.length, buf.length)
        return buf.toString()
    }
}

fun validateEmail(email: String): Boolean {
    return Patterns.EMAIL_ADDRESS.matcher(email).matches()
}

/**
 * These resource helpers force App.get() to be non-null with !!, so calling them before the
 * application instance exists throws a NullPointerException.
 */
fun getString(resId: Int) = App.get()!!.resources.getString(resId)

fun getString(resId: Int, arg: String) = App.get()!!.resources.getString(resId, arg)

fun getColor(resId: Int) = ContextCompat.getColor(App.get()!!, resId)

fun getDimenPixels(resId: Int) = App.get()!!.resources.getDimensionPixelSize(resId)

fun getDrawable(resId: Int): Drawable? = ContextCompat.getDrawable(App.get()!!, resId)

fun now() = System.currentTimeMillis()

/**
 * Resolves with the last GPS fix, or rejects with the localized denial message; it never reports
 * progress.
 */
fun getLastKnownLocation(): Promise<Location, String, Void?> {
    val deferred = DeferredObject<Location, String, Void?>()

    // If location is off, this promise is rejected at once, while the settings dialog may still be
    // shown. The result may be null when the GPS provider has no last fix.
    withLocationService({
        var app = App.get()
        var locationManager = app?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        deferred.resolve(location)
    }, {
        // The isPending guard avoids a second rejection, because the check after this call may
        // already have rejected the promise before the user cancels the dialog.
        if (deferred.isPending) deferred.reject(getString(R.string.location_permission_denied))
    })
    if (!isGpsOn() && deferred.isPending) deferred.reject(getString(R.string.location_permission_denied))

    return deferred.promise()
}

/**
 * Maps area indices 0 to 3 to their arm-delay timestamp preference key; any other value, including
 * null, yields null, so callers must handle a missing key.
 */
fun getArmDelayTSPref(areaId: Int?) = when (areaId) {
    0 -> Prefs.Long.ARM_0_DELAY_TS
    1 -> Prefs.Long.ARM_1_DELAY_TS
    2 -> Prefs.Long.ARM_2_DELAY_TS
    3 -> Prefs.Long.ARM_3_DELAY_TS
    else -> null
}

/**
 * Same mapping as above, for the stay-delay timestamp keys.
 */
fun getStayDelayTSPref(areaId: Int?) = when (areaId) {
    0 -> Prefs.Long.STAY_0_DELAY_TS
    1 -> Prefs.Long.STAY_1_DELAY_TS
    2 -> Prefs.Long.STAY_2_DELAY_TS
    3 -> Prefs.Long.STAY_3_DELAY_TS
    else -> null
}

/**
 * Shows a short toast through the application context; the caller must be on a thread with a
 * Looper, normally the main thread.
 */
fun toastShort(msg: String) = Toast.makeText(App.get(), msg, Toast.LENGTH_SHORT).show()

fun toastShort(msgResId: Int) = toastShort(getString(msgResId))

/**
 * The JvmName keeps this extension apart from toastShort(String) above, since both would otherwise
 * compile to the same static method taking one String.
 */
@JvmName("toastShortText")
fun String.toastShort() = toastShort(this)

/*
	Checks for given (dangerous) permissions, once the user grants them it'll execute success, otherwise
	will show an error toast
*/
fun withGrantedPermissions(
    permissions: Array<String>,
    onPermissionsGranted: () -> Unit,
    onPermissionsDenied: () -> Unit = { toastShort(R.string.permission_denied) }
) {
    // Any throwable from obtaining or calling the permission manager is routed to
    // onPermissionsDenied, so a failure here is reported as a denial instead of propagating.
    try {
        PermissionManager.getInstance(App.get())
            .checkPermissions(permissions.asList(), object : PermissionManager.PermissionRequestListener {
                override fun onPermissionGranted() {
                    onPermissionsGranted()
                }

                override fun onPermissionDenied() {
                    onPermissionsDenied()
                }
            })
    } catch (t: Throwable) {
        onPermissionsDenied()
    }
}

/*
	Checks for location permission, once it is granted it'll execute location granted function,
	else, if denied a toast will be shown
*/
fun withLocationService(
    onLocationGranted: () -> Unit,
    onLocationDenied: () -> Unit = { toastShort(R.string.location_permission_denied) }
) {
    // When either location provider is on, fine and coarse permissions are requested together.
    // Otherwise no permission request is made and the user is offered the location settings
    // dialog.
    if (isGpsOn()) {
        withGrantedPermissions(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            onLocationGranted,
            onLocationDenied
        )
    } else {
        // The dialog needs a current activity; if there is none, nothing is shown and neither
        // callback runs. OK only opens location settings and calls neither callback.
        App.get()?.currentActivity?.let { app ->
            AlertDialog.Builder(app)
                .setTitle("Location service is off")
                .setMessage("Please turn on location services.")
                .setPositiveButton("OK") { dialogInterface, i ->
                    app.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
                .setNegativeButton("CANCEL") { dialogInterface, i ->
                    onLocationDenied()
                }.show()
        }
    }
}

/*
	Checks if Bluetooth is turned on, if so it'll execute the Bluetooth granted function,
	otherwise the user is asked to enable Bluetooth
*/
fun withBluetoothService(onBtGranted: () -> Unit, onBtDenied: () -> Unit = {}) {
    // When Bluetooth is off, the enable request is started on the current activity, if there is
    // one, and onBtDenied runs at once without waiting for the user's answer.
    if (isBlueToothOn()) {
        onBtGranted.invoke()
    } else {
        App.get()?.let {
            it.currentActivity?.let { activity ->
                activity.startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
            }
        }
        onBtDenied.invoke()
    }
}

/*
	Checks if GPS is turned on or not
*/
fun isGpsOn(): Boolean {
    // Location counts as on when either the GPS or the network provider is enabled, while
    // getLastKnownLocation reads only the GPS provider, so it can still resolve with null.
    val locationManager =
        App.get()?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
}

/*
	Checks if Bluetooth is turned on or not
*/
fun isBlueToothOn(): Boolean {
    // getDefaultAdapter returns null on a device without Bluetooth hardware, and that case is
    // reported as off.
    val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    return if (mBluetoothAdapter == null) {
        false
    } else {
        mBluetoothAdapter.isEnabled
    }
}

/**
 * Below Lollipop nothing runs and op is dropped. Otherwise op runs once the system offers a Wi-Fi
 * network, and the call itself returns before that happens.
 */
fun asyncOnWifiOnly(op: () -> Unit) {
    if (isLollypop()) {
        // request a wifi network to run the operation on
        val cm = App.get()!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netReqBuilder = NetworkRequest.Builder()
        netReqBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)

        cm.requestNetwork(netReqBuilder.build(), object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // The work is handed to asyncPromise so the network callback returns at once; the
                // returned promise is not kept, so only op's own catch reports its errors.
                asyncPromise {
                    // bind network
                    if (isMarshmello()) cm.bindProcessToNetwork(network)
                    else ConnectivityManager.setProcessDefaultNetwork(network)

                    try {
                        op()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Unregistering after the first run means later availability events do not run
                    // op again.
                    cm.unregisterNetworkCallback(this)

                    // unbind network
                    if (isMarshmello()) {
                        // A fresh ConnectivityManager is fetched here; binding to null clears the
                        // process binding, so later traffic goes over the default network again.
                        val cm =
                            App.get()!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        cm.bindProcessToNetwork(null)
                    } else ConnectivityManager.setProcessDefaultNetwork(null)
                }
            }
        })
    }
}

/**
 * Same flow as asyncOnWifiOnly, but op runs directly on the network callback thread and any
 * Throwable is caught. The call still returns before op runs, because requestNetwork does not wait
 * for a network.
 */
fun syncOnWifiOnly(op: () -> Unit) {
    if (isLollypop()) {
        // request a wifi network to run the operation on
        val cm = App.get()!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netReqBuilder = NetworkRequest.Builder()
        netReqBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)

        cm.requestNetwork(netReqBuilder.build(), object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // bind network
                if (isMarshmello()) {
                    cm.bindProcessToNetwork(network)
                } else {
                    ConnectivityManager.setProcessDefaultNetwork(network)
                }

                try {
                    op()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

                cm.unregisterNetworkCallback(this)

                // unbind network
                if (isMarshmello()) {
                    val cm =
                        App.get()!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                    cm.bindProcessToNetwork(null)
                } else ConnectivityManager.setProcessDefaultNetwork(null)
            }
        })
    }
}

/**
 * Each call creates a single-thread executor, submits one task and shuts the executor down;
 * shutdown lets that task finish, and then the thread ends. A throwable from operation rejects the
 * promise; otherwise the promise resolves with the result.
 */
fun <T> asyncPromise(operation: () -> T): Promise<T, Throwable, Void?> {
    val executor = Executors.newSingleThreadExecutor()
    val deferredObject = DeferredObject<T, Throwable, Void?>()
    executor.submit {
        try {
            deferredObject?.resolve(operation())
        } catch (t: Throwable) {
            deferredObject?.reject(t)
        }
    }
    executor.shutdown()

    return deferredObject.promise()
}

/**
 * For example, safeParse("42", 0) gives 42, while "4x" or the out-of-range "99999999999" makes
 * toInt throw, so the default 0 is returned.
 */
fun safeParse(s: String, defVal: Int) =
    try {
        s.toInt()
    } catch (t: Throwable) {
        defVal
    }

/**
 * On M and later this asks the keyguard whether a secure lock is set up. Before M, a lock pattern
 * setting equal to 1 or a secure keyguard counts. Either way it reports whether a lock is
 * configured, not whether the screen is locked now.
 */
fun isDeviceScreenLocked() =
    if (isMarshmello()) isDeviceLocked() else isPatternSet() || isPassOrPinSet()

/**
 * Reading the setting throws SettingNotFoundException when the setting is absent; any throwable
 * counts as no pattern.
 */
fun isPatternSet() = try {
    (Settings.Secure.getInt(
        App.get()?.contentResolver,
        Settings.Secure.LOCK_PATTERN_ENABLED
    )
            == 1)
} catch (t: Throwable) {
    false
}

fun isPassOrPinSet(): Boolean {
    val keyguardManager =
        App.get()?.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    return keyguardManager.isKeyguardSecure
}

fun isDeviceLocked(): Boolean {
    val keyguardManager =
        App.get()?.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    return keyguardManager.isDeviceSecure
}

/**
 * closeKeyboard and hideKeyboard do the same thing: they hide the soft keyboard for the window
 * this view is attached to, and flag 0 adds no extra conditions.
 */
fun View.closeKeyboard() {
    val imm =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * The JvmName gives Java callers a distinct static name, since the extension below would otherwise
 * compile to the same hideKeyboard(View) signature.
 */
@JvmName("hideKeyboardOf")
fun hideKeyboard(view: View) = view.hideKeyboard()

fun View.hideKeyboard(){
    val imm =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

fun View.showKeyboard() {
    val imm =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // This toggles the keyboard, so calling it while the keyboard is showing hides it. The view
    // is used only for its context.
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}

/**
 * On R and later the width is the window bounds minus the left and right system bar insets,
 * counted even while the bars are hidden. For example, bounds 1200 wide with a 48 px bar on the
 * right give 1152. Older versions read the display metrics width.
 */
fun getScreenWidth(activity: Activity): Int {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val windowMetrics = activity.windowManager.currentWindowMetrics
        val insets: Insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
        windowMetrics.bounds.width() - insets.left - insets.right
    } else {
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }
}

/**
 * Height uses the same approach; for example, bounds 2400 tall with a 96 px top inset and a 144 px
 * bottom inset give 2400 - 96 - 144 = 2160.
 */
fun getScreenHeight(activity: Activity): Int {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val windowMetrics = activity.windowManager.currentWindowMetrics
        val insets: Insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
        windowMetrics.bounds.height() - insets.top - insets.bottom
    } else {
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }
}

/**
 * Maps each numeric device type code to a pair of a symbolic type name (first) and a display label
 * (second); get returns null for a code that is not listed.
 */
var deviceTypeCodeMap = HashMap<Int, Pair<String, String>>().apply {
    put(0, Pair("SDEVTYPE_NON", "Unknown device "))
    put(1, Pair("Wired", "Wired"))
    put(49, Pair("SDEVTYPE_PIR", "Infrared motion detector"))
    put(50, Pair("SDEVTYPE_MAG", "Magnetic contact"))
    put(51, Pair("SDEVTYPE_RMT", "Pendant remote control"))
    put(52, Pair("SDEVTYPE_SMK", "Smoke detector"))
    put(53, Pair("SDEVTYPE_GAS", "Gas detector"))
    put(54, Pair("SDEVTYPE_GBD", "Glass break detector"))
    put(55, Pair("SDEVTYPE_CAM", "Camera PIR"))
    put(56, Pair("SDEVTYPE_FLD", "Flood detector"))
    put(57, Pair("SDEVTYPE_VIB", "Magnet & Vibration sensor"))
    put(58, Pair("SDEVTYPE_HAM", "Home automation"))
    put(59, Pair("SDEVTYPE_SPO", "Heart & saturation monitor"))
    put(60, Pair("SDEVTYPE_TFM", "Temperature-flood-magnet detector"))
    put(61, Pair("SDEVTYPE_AIRQ", "Air quality detector"))
    // Key 61 is put twice, so this second pair replaces the first one, and lookups of 61 return
    // it.
    put(61, Pair("SDEVTYPE_AIRQ2", "Advanced Air quality detector"))
    put(62, Pair("SDEVTYPE_RADON", "Radon detector"))
    put(63, Pair("SDEVTYPE_AIRPRS", "Air pressure detector"))
    put(65, Pair("SDEVTYPE_TMP", "Temperature"))
    put(66, Pair("SDEVTYP_MAG_GATE", "Magnet & Gate"))
    put(68, Pair("SDEVTYE_SMK_SYNC", "Smoke detector (sync)"))
    put(69, Pair("SDEVTYPE_SRN", "Indoor Siren"))
    put(70, Pair("SDEVTYPE_SMART_SRN_IN", "Smart Siren"))
    put(81, Pair("SDEVTYPE_BEDS", "Bed sensor"))
    put(82, Pair("SDEVTYPE_PIR2", "PIR based on CT2035"))
    put(83, Pair("SDEVTYPE_CAM2", "Camera PIR based on CT2035"))
    put(84, Pair("SDEVTYPE_OCCUPANCY", "Occupancy"))
    put(85, Pair("SDEVTYPE_VER_CAM", "Verification Camera"))
    put(87, Pair("SDEVTYPE_OUT", "AC Plug Output"))
    put(89, Pair("SDEVTYPE_IO_2_2", "IO 2*2 Relay Board"))
    put(149, Pair("SDEVTYPE_ICON_KPD3", "Icon Keypad Crow Extended"))
    put(150, Pair("SDEVTYPE_BPSS_KPD", "Bypass Keypad"))
    put(151, Pair("SDEVTYPE_ICON_KPD", "Led Indication Keypad"))
    put(152, Pair("SDEVTYPE_KPD", "LCD Keypad"))
    put(153, Pair("SDEVTYPE_ICON_KPD2", "Icon Keypad 2"))
    // A HashMap keeps no insertion order, so placing this entry before 161 has no effect on
    // lookups.
    put(231, Pair("SDEVTYPE_DECT_OUT", "AC Plug Output(DECT)"))
    put(161, Pair("SDEVTYPE_LOCK", "Yale Lock"))
}
