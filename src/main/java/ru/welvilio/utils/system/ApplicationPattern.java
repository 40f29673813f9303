package ru.welvilio.utils.system;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.concurrent.Executors;

import ru.welvilio.utils.messager.MessageBus;
import ru.welvilio.utils.tools.LifecycleRegistrator;

/**
 * {@link Application} that follows the general pattern of application lifecycle.<br><br>
 * <b>Application activation:</b> When a single {@link Activity} is created, {@link ApplicationPattern} start the application and call {@link #initServices()}. Then {@link Activity} is displayed
  and it turn call to {@link #activateServices(Activity)}.<br><br>
 * <b>The "clean" application termination:</b> When several {@link Activity}'s are swithed in sequience, the registered {@link Activity}'s create & destroy events won't release
 the application immideally, but only when all these {@link Activity}'s will be finished (when they will call {@link Activity#finish()}). so when application calls <i>for the last time</i>
 * {@link #deactivateServices()} straightly after it, the {@link #destroyServices()} will be called.<br><br>
 * <b>Services management:</b> Instead of calling "privately" application's initialization and deinitialization methods as usual, declare these methods as <i>protected</i>.
 This approach hide from the application's code the calls to these methods (even to {@link #deactivateApplication()} or {@link #activateServices(Activity)}), to "force" developers
 * to call {@link #registerAnyScreenCreated(Activity)}, {@link #registerAnyScreenDestroyed} or {@link #registerAnyScreenActivated(Activity)} and {@link #registerAnyScreenPaused(Activity)}
 * instead, where appropriate (at screen's <i>/onCreate/</i> & <i>/onDestroy/</i> and screen's <i>/onResume/</i> & <i>/onPause/</i>).
 * This codestyle also helps clearly separate between the control flow methods of {@link Activity}'s and other methods, making the code much easier to read and understand,
 * but in fact it the simple <i>proxy</i> pattern helps empower application's robustness.
 */
public abstract class ApplicationPattern extends Application implements AppCore {
    /**
     * Set in onCreate and cleared in onTerminate. The static listeners below reach the application
     * only through this field, so no registration may happen before onCreate.
     */
    protected static ApplicationPattern sAppInstance = null;
    protected MessageBus mMessageBus;

    /**
     * A static nested class holds no reference to the outer instance, so it has to go through
     * sAppInstance.
     */
    private static class AnyScreenCreateEventListener implements LifecycleRegistrator.EventsListener<Activity> {
        @Override
        public void onAnyActivated(final Activity initActivity) {
            sAppInstance.onAnyScreenCreated();
        }
        @Override
        public void onAllDeactivated() {
            sAppInstance.onAllScreensDestroy();
        }
    }

    /**
     * This field initializer runs during construction, before any subclass constructor body. A
     * getMaxAppRestartMs override therefore must not read subclass fields.
     */
    private final LifecycleRegistrator<Activity> sAnyScreensCreateRegistrator = new LifecycleRegistrator<>(
            getMaxAppRestartMs(),
            new AnyScreenCreateEventListener()
    );

    private static class AnyScreenActivationEventListener implements LifecycleRegistrator.EventsListener<Activity> {
        @Override
        public void onAnyActivated(final Activity activeActivity) {
            sAppInstance.activateApplication( activeActivity );
        }
        @Override
        public void onAllDeactivated() {
            sAppInstance.deactivateApplication( );
        }
    }

    /**
     * The same construction-time rule applies to getMaxActivitiesSwitchMs. This registrator tracks
     * resume/pause, while the one above tracks create/destroy.
     */
    private final LifecycleRegistrator<Activity> sAnyScreensActivityRegistrator = new LifecycleRegistrator<>(
            getMaxActivitiesSwitchMs(),
            new AnyScreenActivationEventListener()
    );

    public static AppCore getAppCore( ) {
        return sAppInstance;
    }

    public static String getAppVersion() {
        try {
            // Needs sAppInstance, so it is only valid after onCreate.
            return sAppInstance.getPackageManager().getPackageInfo(sAppInstance.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException ex) {
            Log.e( sAppInstance.tag(), ex.getMessage(), ex );
        }
        // Returns an empty string when the package lookup fails.
        return "";
    }

    /**
     * Called from any {@link Activity}'s <i>/onCreate/</i> event
     */
    public void registerAnyScreenCreated(Activity activity) {
        sAnyScreensCreateRegistrator.registerActivate(activity);
    }

    /**
     * Called from any {@link Activity}'s <i>/onDestroy/</i> event
     */
    public void registerAnyScreenDestroyed(Activity activity) {
        sAnyScreensCreateRegistrator.registerDeactivate(activity);
    }

    /**
     * Called from any {@link Activity}'s <i>/onResume/</i> event
     */
    public void registerAnyScreenActivated(Activity activity) {
        sAnyScreensActivityRegistrator.registerActivate(activity);
    }

    /**
     * Called from any {@link Activity}'s <i>/onPause/</i> event
     */
    public void registerAnyScreenPaused(Activity activity) {
        sAnyScreensActivityRegistrator.registerDeactivate(activity);
    }


    @Override
    public MessageBus getMessageBus() {
        return mMessageBus;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The executor runs one task at a time. The bus exists before the instance is published.
        mMessageBus = new MessageBus( Executors.newSingleThreadExecutor());
        sAppInstance = this;
        Log.w( tag(), "onCreate" );
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated environments, so on a device this field is
        // never cleared here.
        sAppInstance = null;
    }

    /**
     * Called from <i>/onResume/</i> or /activate/ event of first Activity in a chain<br>
     * Can be override, but {@link #activateApplication(Activity)} should be called anyway
     */
    protected void activateApplication( Activity initActivity ) {
        Log.w(tag(), "Activate application, version " + getAppVersion());
        activateServices( initActivity );
    }

    /**
     * Called from <i>/onPause/</i> or /deactivate/ event of last Activity in a chain.<br>
     * Can be override, but {@link #deactivateApplication()} should be called anyway
     */
    protected void deactivateApplication( ) {
        Log.w(tag(), "Deactivate application" );
        deactivateServices();
    }

    /**
     * Called from <i>/onCreate/</i> event of first Activity in a chain.<br>
     * Can be override, but {@link #onAnyScreenCreated()} should be called anyway
     */
    protected void onAnyScreenCreated( ) {
        Log.w( tag(), "Init application..." );
        initServices( );
    }


    /**
     * Called fro <i>/onDestroy/</i> event of last Activity in a chain.<br>
     * Can be override, but {@link #onAllScreensDestroy()} should be called anyway
     */
    protected void onAllScreensDestroy( ) {
        Log.w(tag(), "Terminate..." );
        destroyServices( );
        // Both registrators are reset only after services are destroyed, so the next created
        // screen starts from cleared state.
        sAnyScreensCreateRegistrator.reset();
        sAnyScreensActivityRegistrator.reset();
    }

    protected abstract String tag( );
    /**
     * Delay in milliseconds passed to the create/destroy registrator, read during construction.
     */
    protected abstract int getMaxAppRestartMs( );
    /**
     * Delay in milliseconds passed to the resume/pause registrator, read during construction.
     */
    protected abstract int getMaxActivitiesSwitchMs( );
    protected abstract void initServices( );
    protected abstract void destroyServices( );
    protected abstract void activateServices( Activity initActivity );
    protected abstract void deactivateServices( );
}
