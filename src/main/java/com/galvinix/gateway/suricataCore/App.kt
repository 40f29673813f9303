/*
 * Bootstraps the application process: it builds the two event buses, sets up the secured
 * preference store and Firebase Remote Config, then creates and starts the app components in a
 * fixed order. It also tracks the most recently created activity and turns system connectivity
 * broadcasts into EventNetworkChanged posts on the external bus. Other code reaches these shared
 * objects through App.get(), which returns null until onCreate has run.
 */
package com.galvinix.gateway.suricataCore

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.util.Log
import androidx.multidex.MultiDexApplication
import com.galvinix.gateway.suricataCore.components.Component
import com.galvinix.gateway.suricataCore.components.ComponentActions
import com.galvinix.gateway.suricataCore.components.ComponentBLE
import com.galvinix.gateway.suricataCore.components.ComponentData
import com.galvinix.gateway.suricataCore.components.ComponentIThinkProtocol
import com.galvinix.gateway.suricataCore.components.ComponentIotDeviceProtocol
import com.galvinix.gateway.suricataCore.components.ComponentLogin
import com.galvinix.gateway.suricataCore.components.ComponentSoundNotification
import com.galvinix.gateway.suricataCore.components.ComponentWifi
import com.galvinix.gateway.suricataCore.events.EventNetworkChanged
import com.galvinix.gateway.suricataCore.util.simple_callback.SimpleActivityLifeCycleCallbacks
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import devliving.online.securedpreferencestore.DefaultRecoveryHandler
import devliving.online.securedpreferencestore.SecuredPreferenceStore
import java.util.concurrent.Executors
import org.greenrobot.eventbus.EventBus
import ru.welvilio.utils.messager.MessageBus

open class App : MultiDexApplication() {

    companion object {
        /**
         * Set at the very start of onCreate and never cleared, so it holds the single process-wide
         * application object.
         */
        var instance: App? = null

        fun get(): App? {
            return instance
        }

        const val TAG = "App"
    }

    /**
     * external event bus
     */
    var eventBus: EventBus? = null

    /**
     * welvilio event bus
     */
    var welvilioBus: MessageBus? = null

    /**
     * current activity
     */
    var currentActivity: Activity? = null

    /**
     * components of app
     */
    protected var components: ArrayList<Component>? = null

    override fun onCreate() {
        // Assigned before super.onCreate so that anything running during startup can already reach
        // the app through App.get().
        instance = this
        super.onCreate()
        // Built before registerComponents, so both buses exist by the time any component's onStart
        // runs. Exceptions thrown by subscribers are not rethrown to whoever posted the event.
        eventBus = EventBus.builder()
                .addIndex(EventBusIndex())
                .throwSubscriberException(false)
                .build()
        welvilioBus = MessageBus(Executors.newSingleThreadExecutor())
        // A failure here is only logged; startup goes on without the secured store.
        try {
            SecuredPreferenceStore.init(this, DefaultRecoveryHandler())
        } catch (e: Throwable) {
            Log.e(TAG, "Failed to init SecuredPreferenceStore", e)
        }
        configureFirebase()
        registerComponents()
        // Only creation is tracked, so currentActivity holds the most recently created activity,
        // not necessarily the visible one, and it is never reset when that activity is destroyed.
        registerActivityLifecycleCallbacks(object : SimpleActivityLifeCycleCallbacks() {

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                currentActivity = activity
            }
        })
        registerBroadcastReceivers()
    }

    private fun registerBroadcastReceivers() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        val broadcastReceiver = object : BroadcastReceiver() {

            // Null means no active network was seen at the previous broadcast; it starts null, so
            // a first broadcast that finds a connection posts an event.
            private var prevNetworkInfo: NetworkInfo? = null

            override fun onReceive(context: Context, intent: Intent) {
                val intentAction = intent.action
                if (intentAction == ConnectivityManager.CONNECTIVITY_ACTION) {
                    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val networkInfo = cm.activeNetworkInfo
                    // only report transitions between connected and disconnected
                    if (networkInfo != null && prevNetworkInfo == null || networkInfo == null && prevNetworkInfo != null) {
                        eventBus?.post(EventNetworkChanged(networkInfo))
                    }
                    prevNetworkInfo = networkInfo
                }
            }
        }
        registerReceiver(broadcastReceiver, intentFilter)
    }

    /**
     * Open so a subclass can register a different set of components; each component's onStart is
     * called only after all of them have been added, in insertion order.
     */
    protected open fun registerComponents() {
        components = ArrayList()
        components?.add(ComponentLogin())
        components?.add(ComponentData())
        components?.add(ComponentActions())
        components?.add(ComponentSoundNotification())
        components?.add(ComponentBLE())
        components?.add(ComponentWifi())
        components?.add(ComponentIThinkProtocol())
        components?.add(ComponentIotDeviceProtocol())
        components?.forEach { component -> component.onStart() }
    }

    private fun configureFirebase() {
        // Only obtains the Remote Config instance; no defaults or fetch are set up here.
        FirebaseRemoteConfig.getInstance()
    }

}
