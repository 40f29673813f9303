/*
 * Supplies shared UI behaviour for the app's screens: a no-connection snackbar, an alarm dialog
 * and a progress dialog, all driven by events on the app-wide EventBus. Each activity subscribes
 * between onStart and onStop and reacts on the main thread to network errors, connectivity changes
 * and siren toggles. Activity results are forwarded to the bus so that non-activity code can pick
 * them up.
 */
package com.galvinix.gateway.suricataCore.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.galvinix.gateway.suricataCore.App
import com.galvinix.gateway.suricataCore.R
import com.galvinix.gateway.suricataCore.events.EventActivityResult
import com.galvinix.gateway.suricataCore.events.EventNetworkChanged
import com.galvinix.gateway.suricataCore.events.EventToggleSiren
import com.galvinix.gateway.suricataCore.exception.CrowNetworkException
import com.galvinix.gateway.suricataCore.util.NetworkUtil
import com.google.android.material.snackbar.Snackbar
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity : AppCompatActivity() {

    private var progressDialog: AlertDialog? = null
        /**
         * Lazily creates a non-cancellable dialog on first read, so after dismissProgressDialog
         * sets the field to null the next read builds a fresh one.
         */
        private get() {
            if (field == null) {
                field = AlertDialog.Builder(this).setCancelable(false).create()
                field?.setCanceledOnTouchOutside(false)
            }
            return field
        }

    private var alarmDialog: AlertDialog? = null
    private var errorSnackbar: Snackbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The superclass always receives a bundle, even on a first launch when none was saved.
        super.onCreate(savedInstanceState ?: Bundle())
        val errorText = R.string.error_no_connection
        // Created once per activity and reused; the no-op action only gives the user a button to
        // close it.
        errorSnackbar = Snackbar.make(window.decorView, errorText, Snackbar.LENGTH_SHORT)
                .setAction(R.string.OK, {})
                .setActionTextColor(Color.RED)
        alarmDialog = AlertDialog.Builder(this).setCancelable(false)
                .setTitle("Alarm")
                .setPositiveButton("OK", { _, _ -> post(EventToggleSiren(false, null)) })
                .create()
        alarmDialog?.setCanceledOnTouchOutside(false)
    }

    override fun onStart() {
        super.onStart()
        // Events are delivered only while the activity is started; the check below covers any
        // change in connectivity that happened while it was stopped.
        App.get()?.eventBus?.register(this)
        if (!NetworkUtil.isNetworkAvailable()) {
            showError(getString(R.string.error_no_connection))
        }
    }

    private fun showError(msg: String) {
        // A null snackbar yields null here, not false, so nothing is shown; an already visible
        // snackbar is left as it is rather than shown again.
        if (errorSnackbar?.isShown == false) {
            errorSnackbar?.setText(msg)?.show()
        }
    }

    override fun onStop() {
        App.get()?.eventBus?.unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        alarmDialog?.dismiss()
        dismissProgressDialog()
        super.onDestroy()
    }

    protected fun post(event: Any) {
        App.get()?.eventBus?.post(event)
    }

    /**
     * MAIN_ORDERED delivers on the main thread and queues the call even when the event is posted
     * from the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onNetworkError(e: CrowNetworkException) {
        // Errors with code 0 are ignored; otherwise a null message falls back to the generic
        // network error text.
        if (e.code != 0) {
            var msg = e.message()
            if (msg == null) {
                msg = getString(R.string.error_network)
            }
            showError(msg)
            Log.d("IThinkUDPProtocol", "Network error. CrowNetworkException: " + e.message())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onNetworkStateChanged(event: EventNetworkChanged) {
        // The snackbar is hidden only when both the event and this activity's own check agree that
        // a network is up; otherwise the no-connection message is shown.
        if (event.networkInfo != null && isNetworkAvailable()) {
            errorSnackbar?.dismiss()
        } else {
            showError(getString(R.string.error_no_connection))
        }
    }

    fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // On API 23 and above, a network counts only if it uses Wi-Fi, cellular, Ethernet or
        // Bluetooth transport; older versions rely on the active NetworkInfo reporting itself as
        // connected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activeNetwork = connectivityManager.activeNetwork ?: return false
            val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
            return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
        } else {
            val activeNetworkInfo = connectivityManager.activeNetworkInfo ?: return false
            @Suppress("DEPRECATION")
            return activeNetworkInfo.isConnected
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onAlarm(event: EventToggleSiren) {
        if (event.isOn) {
            alarmDialog?.setMessage(event.message)
            alarmDialog?.show()
            // The positive button is looked up only after show(), because AlertDialog creates its
            // buttons when the dialog is first shown.
            alarmDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(Color.BLACK)
        } else {
            alarmDialog?.dismiss()
        }
    }

    protected fun showProgressDialog(message: String) {
        // Reuses the existing dialog when there is one and replaces its message, so there is only
        // one progress dialog per activity.
        progressDialog = progressDialog ?: AlertDialog.Builder(this).create()
        progressDialog?.setMessage(message)
        progressDialog?.show()
    }

    protected fun dismissProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Rebroadcast on the bus so subscribers outside this activity receive the request code,
        // result code and data.
        post(EventActivityResult(requestCode, resultCode, data))
    }
}
