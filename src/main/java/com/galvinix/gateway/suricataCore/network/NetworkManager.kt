/*
 * Builds one shared set of Retrofit service proxies for the gateway backend, all sharing a single
 * OkHttp client. That client's interceptors add authorization and language headers, turn failed
 * calls into a token refresh and retry or into an exception, and log each call at basic level.
 * Callers reach the holder through the companion's get(), which creates it lazily on the first
 * call. The init block assigns every API property and the Gson before the constructor returns, so
 * all are ready once get() hands back the object. ErrorResponseInterceptor calls get() itself to
 * reach this Gson when parsing error bodies.
 */
package com.galvinix.gateway.suricataCore.network

import com.galvinix.gateway.suricataCore.network.interceptor.AuthorizationInterceptor
import com.galvinix.gateway.suricataCore.network.interceptor.ErrorResponseInterceptor
import com.galvinix.gateway.suricataCore.network.services.AreasApi
import com.galvinix.gateway.suricataCore.network.services.AuthApi
import com.galvinix.gateway.suricataCore.network.services.DevicesApi
import com.galvinix.gateway.suricataCore.network.services.InternalUsersApi
import com.galvinix.gateway.suricataCore.network.services.IotApi
import com.galvinix.gateway.suricataCore.network.services.IpCamerasApi
import com.galvinix.gateway.suricataCore.network.services.KeypadsApi
import com.galvinix.gateway.suricataCore.network.services.LocksApi
import com.galvinix.gateway.suricataCore.network.services.MeasurementsApi
import com.galvinix.gateway.suricataCore.network.services.OutputsApi
import com.galvinix.gateway.suricataCore.network.services.PanelCommApi
import com.galvinix.gateway.suricataCore.network.services.PanelsApi
import com.galvinix.gateway.suricataCore.network.services.PicturesApi
import com.galvinix.gateway.suricataCore.network.services.TroublesApi
import com.galvinix.gateway.suricataCore.network.services.ZonesApi
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The private constructor leaves get() as the only way to obtain an instance.
 */
class NetworkManager private constructor() {
    val authApi: AuthApi
    val internalUsersApi: InternalUsersApi
    val devicesApi: DevicesApi
    val locksApi: LocksApi
    val outputsApi: OutputsApi
    val panelCommApi: PanelCommApi
    val panelsApi: PanelsApi
    val picturesApi: PicturesApi
    val troublesApi: TroublesApi
    val zonesApi: ZonesApi
    val areasApi: AreasApi
    val keypadsApi: KeypadsApi
    val measurementsApi: MeasurementsApi
    val camerasApi: IpCamerasApi
    val iotApi: IotApi
    val gson: Gson

    companion object {
        /**
         * Read once, when the companion is initialised, from the "gateway.server" system property,
         * with the built-in address as the default. Setting the property later does not change an
         * instance that already exists.
         */
        val BASE_URL = System.getProperty("gateway.server", "https://api.alarmhub.example")
        const val TAG = "NetworkManager"

        /**
         * Holds the single instance once the first call to get() has created it.
         */
        private var instance: NetworkManager? = null
        fun get(): NetworkManager {
            // Fast path: once the instance exists, later calls return it without taking the lock.
            val i = instance
            if (i != null)
                return i

            // Locks on the TAG constant and checks again inside the lock, so threads that pass the
            // fast path together still create only one instance.
            synchronized(TAG) {
                if (instance == null) {
                    instance = NetworkManager()
                }
            }
            // This cannot be null here, because the block above assigned it if it was missing.
            return instance!!
        }
    }

    init {
        // OkHttp runs these interceptors in the order they are added, and responses come back in
        // reverse. AuthorizationInterceptor therefore sets headers first, and
        // ErrorResponseInterceptor sees each result after logging. A retry started in
        // ErrorResponseInterceptor does not pass through AuthorizationInterceptor again.
        val httpClient = OkHttpClient.Builder()
            .addInterceptor(AuthorizationInterceptor())
            .addInterceptor(ErrorResponseInterceptor())
            .addInterceptor(HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BASIC))
            .writeTimeout(30, TimeUnit.SECONDS) // Time to wait for sending request
            .readTimeout(35, TimeUnit.SECONDS)  // Time to wait for receiving response
            .build()

        // Both Retrofit instances share the base URL, the Gson converter and the client. Only
        // iotApi is created from the second instance.
        val retrofitTokens = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient)
            .build()

        val retrofitTokensIot = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient)
            .build()

        areasApi = retrofitTokens.create(AreasApi::class.java)
        authApi = retrofitTokens.create(AuthApi::class.java)
        internalUsersApi = retrofitTokens.create(InternalUsersApi::class.java)
        devicesApi = retrofitTokens.create(DevicesApi::class.java)
        locksApi = retrofitTokens.create(LocksApi::class.java)
        outputsApi = retrofitTokens.create(OutputsApi::class.java)
        panelCommApi = retrofitTokens.create(PanelCommApi::class.java)
        panelsApi = retrofitTokens.create(PanelsApi::class.java)
        picturesApi = retrofitTokens.create(PicturesApi::class.java)
        troublesApi = retrofitTokens.create(TroublesApi::class.java)
        zonesApi = retrofitTokens.create(ZonesApi::class.java)
        keypadsApi = retrofitTokens.create(KeypadsApi::class.java)
        measurementsApi = retrofitTokens.create(MeasurementsApi::class.java)
        camerasApi = retrofitTokens.create(IpCamerasApi::class.java)
        iotApi = retrofitTokensIot.create(IotApi::class.java)

        // A default Gson, kept apart from the converters' own, used by callers such as the error
        // interceptor to parse JSON by hand.
        gson = GsonBuilder().create()
    }
}
