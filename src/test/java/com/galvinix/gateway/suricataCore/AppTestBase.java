package com.galvinix.gateway.suricataCore;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvinix.gateway.suricataCore.components.DataRepo;
import com.galvinix.gateway.suricataCore.events.DataType;
import com.galvinix.gateway.suricataCore.events.EventLoadSavedPanel;
import com.galvinix.gateway.suricataCore.events.EventLoginDone;
import com.galvinix.gateway.suricataCore.events.EventReceivedData;
import com.galvinix.gateway.suricataCore.events.EventTryLogin;
import com.galvinix.gateway.suricataCore.login.LoginManager;
import com.galvinix.gateway.suricataCore.persistence.EncryptedPrefs;
import com.galvinix.gateway.suricataCore.persistence.Prefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

import stubs.devices.IThinkCamera;
import stubs.devices.PanelAccessPoint;
import stubs.devices.SmartPlug;
import stubs.server.CloudServer;

/**
 * Runs the app under Robolectric from its manifest against the cloud server and the Wi-Fi device
 * stand-ins, started before the Application is created. Records every event on the app's bus for await().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static CloudServer server;
    protected static IThinkCamera camera;
    protected static SmartPlug plug;
    protected static PanelAccessPoint panelAccessPoint;
    // Held so the level set on it is kept.
    private static final Logger HTTP_LOG = Logger.getLogger(OkHttpClient.class.getName());
    protected final List<Object> events = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() {
        // The app logs every HTTP body; the tests keep their output to what they print.
        HTTP_LOG.setLevel(Level.WARNING);
        server = CloudServer.start();
        camera = IThinkCamera.start();
        plug = SmartPlug.start();
        panelAccessPoint = PanelAccessPoint.start();
        installUrlHandlers();
    }

    /**
     * The host, once per JVM: http goes through Android's own HTTP stack (the JDK's refuses PATCH,
     * which the app sends), and https, which only the outside services (Firebase, Segment) use,
     * is refused: no test reaches the network beyond the stand-ins.
     */
    private static void installUrlHandlers() {
        if (System.getProperty("gateway.urlHandlers") != null) return;
        System.setProperty("gateway.urlHandlers", "installed");
        URLStreamHandler refused = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                throw new IOException("No outside network here: " + url);
            }
        };
        URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new com.android.okhttp.HttpHandler()
                : "https".equals(protocol) ? refused : null);
    }

    @Before
    public void setUpApp() throws ReflectiveOperationException {
        server.reset();
        camera.reset();
        plug.reset();
        panelAccessPoint.reset();
        // Android grants the manifest's normal permissions at install; Robolectric doesn't.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE, Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.USE_FULL_SCREEN_INTENT);
        // Process-wide state outlives each test's Application.
        LoginManager.Companion.get().setAccessToken(null);
        DataRepo.Companion.get().setCurrentPanel(null);
        Prefs.Int.SELECTED_PANEL_ID.set(-1);
        // So are the secured values, which live in memory here (see EncryptedPrefs).
        Field secured = EncryptedPrefs.class.getDeclaredField("unsecured");
        secured.setAccessible(true);
        ((Map<?, ?>) secured.get(null)).clear();
        // So is the local broadcast manager: the receivers of screens that earlier tests left open
        // would take this test's broadcasts too.
        Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        localBroadcasts.setAccessible(true);
        localBroadcasts.set(null, null);
        // So are FileProvider's roots, read from the file directories of the test that shared first.
        Field fileProviderRoots = FileProvider.class.getDeclaredField("sCache");
        fileProviderRoots.setAccessible(true);
        ((Map<?, ?>) fileProviderRoots.get(null)).clear();
        bus().register(this);
    }

    /**
     * The app's background work (AsyncTask's pool) and what it hands the main thread end with
     * their test: all tests share one process, and a reply landing in the next test would act there.
     */
    protected void finishAppWork() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    @After
    public void tearDownApp() {
        finishAppWork();
        bus().unregister(this);
    }

    @Subscribe
    public void onAnyEvent(Object event) {
        events.add(event);
    }

    protected static EventBus bus() {
        return App.Companion.get().getEventBus();
    }

    protected void post(Object event) {
        bus().post(event);
    }

    /**
     * Waits (running the main looper) for an event of the type that matches, posted since the
     * last clear, and returns it.
     */
    protected <T> T await(Class<T> type, Predicate<T> match) {
        return await(type, match, 30);
    }

    /** As await, for up to that many seconds. */
    protected <T> T await(Class<T> type, Predicate<T> match, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object event : events) {
                if (type.isInstance(event) && match.test(type.cast(event))) return type.cast(event);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("No " + type.getSimpleName() + " came; events: " + events);
        return null;
    }

    protected <T> T await(Class<T> type) {
        return await(type, event -> true);
    }

    /** Runs the main looper one frame's time. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Runs the main looper frame by frame until the condition holds, for up to 30 s. */
    protected void waitFor(BooleanSupplier condition) {
        waitFor(condition, 30);
    }

    protected void waitFor(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("The app didn't get there; events: " + events);
    }

    /** The phone lets the app use its location; its GPS is on, with no fix cached yet. */
    protected static LocationManager gpsOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return locations;
    }

    /** A GPS fix at that position, taken now. */
    protected static Location gpsFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** Once the app asks the GPS for a fix, the GPS finds the phone at that position. */
    protected void fixOnRequest(double latitude, double longitude) {
        ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        waitFor(() -> !gps.getLocationUpdatePendingIntents(LocationManager.GPS_PROVIDER).isEmpty());
        gps.simulateLocation(gpsFix(latitude, longitude));
    }

    /** Signs in as the stand-in's seeded user and selects its panel 1, which is connected. */
    protected void signInAtHome() {
        signIn(false);
        Prefs.Int.SELECTED_PANEL_ID.set(1);
        post(new EventLoadSavedPanel());
        await(EventReceivedData.class, e -> e.getType() == DataType.PanelConnectionState);
        events.clear();
    }

    /** Signs in as the stand-in's seeded user. */
    protected void signIn(boolean rememberPassword) {
        post(new EventTryLogin("user@example.com", "secret123", rememberPassword, false));
        EventLoginDone done = await(EventLoginDone.class);
        assertTrue(String.valueOf(done.getError()), done.getSuccess());
        events.clear();
    }
}
