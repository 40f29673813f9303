package com.galvinix.gateway.suricataCore.util.androidpermissions

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.galvinix.gateway.suricataCore.App

/**
 * Checks runtime permissions. When some are missing they are asked for from the current activity
 * and the listener hears a denial now; a later check passes once the user has granted them.
 */
class PermissionManager private constructor(private val context: Context) {

    interface PermissionRequestListener {
        fun onPermissionGranted()
        fun onPermissionDenied()
    }

    fun checkPermissions(permissions: List<String>, listener: PermissionRequestListener) {
        val missing = permissions.distinct().filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted()
            return
        }
        App.get()?.currentActivity?.let {
            ActivityCompat.requestPermissions(it, missing.toTypedArray(), REQUEST_CODE)
        }
        listener.onPermissionDenied()
    }

    companion object {
        const val REQUEST_CODE = 4711

        @JvmStatic
        fun getInstance(context: Context?): PermissionManager = PermissionManager(context!!.applicationContext)
    }
}
