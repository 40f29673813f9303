/*
 * Builds the app's single HTTP stack once and hands it out: one OkHttp client, one Retrofit
 * instance bound to BASE_URL, and one proxy per REST service interface, all created in the private
 * constructor and returned by plain getters. Callers reach the shared object through get(). They
 * then either call a service proxy directly or wrap a Retrofit Call with promise() to get a
 * jdeferred Promise; login() is the one request wrapped here. A separate Gson is kept for parsing
 * JSON outside Retrofit.
 */
package com.galvinix.gatewaymobile.network;

import com.galvinix.gateway.suricataCore.network.DeferredCallback;
import com.galvinix.gatewaymobile.network.interceptor.AuthorizationInterceptor;
import com.galvinix.gateway.suricataCore.network.model.response.LoginResponse;
import com.galvinix.gatewaymobile.network.services.AreasApi;
import com.galvinix.gatewaymobile.network.services.AuthApi;
import com.galvinix.gatewaymobile.network.services.ConfigAPI;
import com.galvinix.gatewaymobile.network.services.DevicesAPI;
import com.galvinix.gatewaymobile.network.services.GpsTrackersAPI;
import com.galvinix.gatewaymobile.network.services.InternalUsersApi;
import com.galvinix.gatewaymobile.network.services.KeypadsApi;
import com.galvinix.gatewaymobile.network.services.LatestMeasurementApi;
import com.galvinix.gatewaymobile.network.services.LocksAPI;
import com.galvinix.gatewaymobile.network.services.OutputsApi;
import com.galvinix.gatewaymobile.network.services.PanelCommApi;
import com.galvinix.gatewaymobile.network.services.PanelsApi;
import com.galvinix.gatewaymobile.network.services.PhoneNumbersApi;
import com.galvinix.gatewaymobile.network.services.PicturesApi;
import com.galvinix.gatewaymobile.network.services.TroublesApi;
import com.galvinix.gatewaymobile.network.services.ZonesApi;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.jdeferred.Promise;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkManager {

    public static final String TAG = "NetworkManager";
    public static final String BASE_URL = System.getProperty("gateway.server", "https://api.alarmpanel.example");

    private static NetworkManager instance;

    private final AuthApi authApi;
    private final AreasApi areasApi;
    private final InternalUsersApi internalUsersApi;
    private final DevicesAPI devicesAPI;
    private final OutputsApi outputsApi;
    private final KeypadsApi keypadsApi;
    private final PanelCommApi panelCommApi;
    private final PanelsApi panelsApi;
    private final PicturesApi picturesApi;
    private final TroublesApi troublesApi;
    private final ZonesApi zonesApi;
    private final PhoneNumbersApi phoneNumbersApi;
    private final GpsTrackersAPI gpsTrackersAPI;
    private final LatestMeasurementApi latestMeasurementApi;
    private final ConfigAPI configAPI;
    private final LocksAPI locksAPI;
    /**
     * Default Gson for code that parses JSON by hand, such as WebSocketManager's notification
     * handling. It is not the converter's instance, since GsonConverterFactory.create() builds its
     * own.
     */
    private final Gson gson;

    private NetworkManager() {
        // Application interceptors run in the order added, so the authorization interceptor sets
        // headers first and the logging one then sees the finished request. Both timeouts let a
        // stalled read or upload fail after 15 seconds.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new AuthorizationInterceptor())
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                // request line and status only, so credentials and tokens stay out of the log
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                .build();

        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        // Every proxy shares the client and converter above, so all services get the same headers,
        // timeouts and logging; the order of these calls does not matter.
        keypadsApi = retrofit.create(KeypadsApi.class);
        areasApi = retrofit.create(AreasApi.class);
        authApi = retrofit.create(AuthApi.class);
        internalUsersApi = retrofit.create(InternalUsersApi.class);
        devicesAPI = retrofit.create(DevicesAPI.class);
        outputsApi = retrofit.create(OutputsApi.class);
        panelCommApi = retrofit.create(PanelCommApi.class);
        panelsApi = retrofit.create(PanelsApi.class);
        picturesApi = retrofit.create(PicturesApi.class);
        troublesApi = retrofit.create(TroublesApi.class);
        zonesApi = retrofit.create(ZonesApi.class);
        phoneNumbersApi = retrofit.create(PhoneNumbersApi.class);
        gpsTrackersAPI = retrofit.create(GpsTrackersAPI.class);
        latestMeasurementApi = retrofit.create(LatestMeasurementApi.class);
        configAPI = retrofit.create(ConfigAPI.class);
        locksAPI = retrofit.create(LocksAPI.class);

        gson = new GsonBuilder().create();
    }

    /**
     * The outer null check skips locking once the instance exists; the inner one stops a thread
     * that waited on the lock from building a second instance.
     */
    public static NetworkManager get() {
        if (instance == null) {
            synchronized (TAG) {
                if (instance == null) {
                    instance = new NetworkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only the enqueue happens under the lock, so concurrent logins are serialized just long
     * enough to start; the result arrives later through the returned promise.
     */
    public synchronized Promise<LoginResponse, Throwable, Void> login(final String username, final String password, final String grantType, final String clientId, final String clientSecret) {
        return promise(authApi.login(username, password, grantType, clientId, clientSecret));
    }

    /**
     * Adapts Retrofit's callback style to promises: the call starts asynchronously with
     * DeferredCallback as its callback, and that callback's promise is returned at once. A Call
     * can be enqueued only once, so passing one already executed makes Retrofit throw.
     */
    public static <T> Promise<T, Throwable, Void> promise(Call<T> call) {
        DeferredCallback<T> deferredCallback = new DeferredCallback<>();

        call.enqueue(deferredCallback);

        return deferredCallback.promise();
    }

    public AuthApi getAuthApi() {
        return authApi;
    }

    public AreasApi getAreasApi() {
        return areasApi;
    }

    public InternalUsersApi getInternalUsersApi() {
        return internalUsersApi;
    }

    public DevicesAPI getDevicesAPI() {
        return devicesAPI;
    }

    public OutputsApi getOutputsApi() {
        return outputsApi;
    }

    public KeypadsApi getKeypadsApi() {
        return keypadsApi;
    }

    public PanelCommApi getPanelCommApi() {
        return panelCommApi;
    }
    public PanelsApi getPanelsApi() {
        return panelsApi;
    }
    public PicturesApi getPicturesApi() {
        return picturesApi;
    }

    public TroublesApi getTroublesApi() {
        return troublesApi;
    }

    public ZonesApi getZonesApi() {
        return zonesApi;
    }

    public PhoneNumbersApi getPhoneNumbersApi(){ return phoneNumbersApi; }

    public GpsTrackersAPI getGpsTrackersAPI(){ return gpsTrackersAPI; }

    public ConfigAPI getConfigAPI() { return configAPI; }

    public Gson getGson() {
        return gson;
    }

    public LatestMeasurementApi getLatestMeasurementApi() { return latestMeasurementApi; }

    public LocksAPI getLocksAPI() {
        return locksAPI;
    }
}
