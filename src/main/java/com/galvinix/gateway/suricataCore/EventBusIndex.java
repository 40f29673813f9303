/*
 * Gives greenrobot EventBus a prebuilt table of subscriber methods, so the bus can find handlers
 * without scanning classes by reflection. A static initializer builds one SimpleSubscriberInfo per
 * subscriber class and stores it in a shared map through putIndex. Each entry lists every
 * handler's method name, event type and delivery thread, plus priority and stickiness where given.
 * getSubscriberInfo is the only read path: the bus asks it about a class when an object of that
 * class registers, and gets back either that class's entry or null. The map is filled once, during
 * class initialization, and nothing in this class changes it afterwards.
 */
package com.galvinix.gateway.suricataCore;

import com.galvinix.gateway.suricataCore.activity.BaseActivity;
import com.galvinix.gateway.suricataCore.components.ComponentActions;
import com.galvinix.gateway.suricataCore.components.ComponentBLE;
import com.galvinix.gateway.suricataCore.components.ComponentData;
import com.galvinix.gateway.suricataCore.components.ComponentIThinkProtocol;
import com.galvinix.gateway.suricataCore.components.ComponentIotDeviceProtocol;
import com.galvinix.gateway.suricataCore.components.ComponentLogin;
import com.galvinix.gateway.suricataCore.components.ComponentSoundNotification;
import com.galvinix.gateway.suricataCore.components.ComponentWifi;
import com.galvinix.gateway.suricataCore.events.EventAcceptAssaRequest;
import com.galvinix.gateway.suricataCore.events.EventActivityResult;
import com.galvinix.gateway.suricataCore.events.EventAddLock;
import com.galvinix.gateway.suricataCore.events.EventAddNotificationsEmail;
import com.galvinix.gateway.suricataCore.events.EventArmIpCamera;
import com.galvinix.gateway.suricataCore.events.EventBypassRequest;
import com.galvinix.gateway.suricataCore.events.EventCancelLearnAccessTag;
import com.galvinix.gateway.suricataCore.events.EventCancelTakePicture;
import com.galvinix.gateway.suricataCore.events.EventChangePassword;
import com.galvinix.gateway.suricataCore.events.EventConnectToPreviousWifiNetwork;
import com.galvinix.gateway.suricataCore.events.EventConnectToWifiNetwork;
import com.galvinix.gateway.suricataCore.events.EventCreateOrUpdatePanelUser;
import com.galvinix.gateway.suricataCore.events.EventDeleteAccessTag;
import com.galvinix.gateway.suricataCore.events.EventDeleteCamera;
import com.galvinix.gateway.suricataCore.events.EventDeleteCameraPicture;
import com.galvinix.gateway.suricataCore.events.EventDeleteLock;
import com.galvinix.gateway.suricataCore.events.EventDeleteNotificationsEmail;
import com.galvinix.gateway.suricataCore.events.EventDeletePanelUser;
import com.galvinix.gateway.suricataCore.events.EventDisarmIpCamera;
import com.galvinix.gateway.suricataCore.events.EventFingerPrintScanDone;
import com.galvinix.gateway.suricataCore.events.EventGetAccessTagState;
import com.galvinix.gateway.suricataCore.events.EventGetAssaAccessRequest;
import com.galvinix.gateway.suricataCore.events.EventGetLatestPicturesByZone;
import com.galvinix.gateway.suricataCore.events.EventGetUserRegistrationInAssaInfo;
import com.galvinix.gateway.suricataCore.events.EventGetYaleLocks;
import com.galvinix.gateway.suricataCore.events.EventLearnAccessTag;
import com.galvinix.gateway.suricataCore.events.EventLoadSavedPanel;
import com.galvinix.gateway.suricataCore.events.EventNetworkChanged;
import com.galvinix.gateway.suricataCore.events.EventPanelLoaded;
import com.galvinix.gateway.suricataCore.events.EventReceivedData;
import com.galvinix.gateway.suricataCore.events.EventRecoverPassword;
import com.galvinix.gateway.suricataCore.events.EventRegisterCameraDevice;
import com.galvinix.gateway.suricataCore.events.EventRegisterIotDevice;
import com.galvinix.gateway.suricataCore.events.EventRegisterUserInAssa;
import com.galvinix.gateway.suricataCore.events.EventRejectAssaRequest;
import com.galvinix.gateway.suricataCore.events.EventRequestCurrentConnectedWifiNetworkSsid;
import com.galvinix.gateway.suricataCore.events.EventRequestData;
import com.galvinix.gateway.suricataCore.events.EventRequestIThinkDeviceBind;
import com.galvinix.gateway.suricataCore.events.EventRequestIThinkDeviceWifiList;
import com.galvinix.gateway.suricataCore.events.EventRequestIotDeviceBind;
import com.galvinix.gateway.suricataCore.events.EventRequestIotInfo;
import com.galvinix.gateway.suricataCore.events.EventRequestPanicAlarm;
import com.galvinix.gateway.suricataCore.events.EventRequestTakePicture;
import com.galvinix.gateway.suricataCore.events.EventRequestUpdateAreaState;
import com.galvinix.gateway.suricataCore.events.EventResetTroubles;
import com.galvinix.gateway.suricataCore.events.EventSelectedPanel;
import com.galvinix.gateway.suricataCore.events.EventSendIpCameraAudio;
import com.galvinix.gateway.suricataCore.events.EventTakePictureDone;
import com.galvinix.gateway.suricataCore.events.EventToggleOutputRequest;
import com.galvinix.gateway.suricataCore.events.EventToggleSiren;
import com.galvinix.gateway.suricataCore.events.EventTryAutoLogin;
import com.galvinix.gateway.suricataCore.events.EventTryLogin;
import com.galvinix.gateway.suricataCore.events.EventTrySignUp;
import com.galvinix.gateway.suricataCore.events.EventUpdateCamera;
import com.galvinix.gateway.suricataCore.events.EventUpdateKeypadRequest;
import com.galvinix.gateway.suricataCore.events.EventUpdateMaintenanceState;
import com.galvinix.gateway.suricataCore.events.EventUpdateNotificationFilters;
import com.galvinix.gateway.suricataCore.events.EventUpdateNotificationsEmail;
import com.galvinix.gateway.suricataCore.events.EventUpdateOutputRequest;
import com.galvinix.gateway.suricataCore.events.EventUpdatePanelConnection;
import com.galvinix.gateway.suricataCore.events.EventUpdatePanelLocation;
import com.galvinix.gateway.suricataCore.events.EventUpdateSirenEnabledState;
import com.galvinix.gateway.suricataCore.events.EventUpdateUserData;
import com.galvinix.gateway.suricataCore.events.EventUpdateZoneRequest;
import com.galvinix.gateway.suricataCore.events.EventUpgradeIpCamera;
import com.galvinix.gateway.suricataCore.events.EventZoomInIpCamera;
import com.galvinix.gateway.suricataCore.events.EventZoomOutIpCamera;
import com.galvinix.gateway.suricataCore.exception.CrowNetworkException;
import com.galvinix.gateway.suricataCore.fragment.BaseFragment;
import com.galvinix.gateway.suricataCore.fragment.BaseListFragment;
import com.galvinix.gateway.suricataCore.fragment.NotificationsFragment;
import com.galvinix.gateway.suricataCore.fragment.PicturesFragment;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Implements the EventBus SubscriberInfoIndex contract, a single lookup from a subscriber class to
 * its handler metadata. The index is a stateless facade over the static map, so every instance
 * answers the same way.
 */
public class EventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact Class object, so a subclass never matches its parent's key by itself.
     * Parents are reached only when the bus asks again for each superclass. Written only from the
     * static block.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // A plain HashMap with no synchronization. The JVM finishes class initialization,
        // including every put below, before any thread can call getSubscriberInfo on this class.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Every ComponentActions handler uses BACKGROUND mode. An event posted from the main
        // thread is queued to the bus's single background thread and run in order with other
        // background deliveries; one posted from another thread runs on that thread. All handlers
        // share the name onEvent, and the bus resolves each one by name plus parameter type, so
        // each row must match an onEvent(EventX) overload declared on ComponentActions or
        // registration fails. For example, EventBypassRequest posted from the UI thread waits
        // behind any earlier queued background event.
        putIndex(new SimpleSubscriberInfo(ComponentActions.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventSelectedPanel.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventPanelLoaded.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventGetLatestPicturesByZone.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventLoadSavedPanel.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventCreateOrUpdatePanelUser.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventDeletePanelUser.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventLearnAccessTag.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventGetAccessTagState.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventDeleteAccessTag.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventCancelLearnAccessTag.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventUpdatePanelConnection.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventUpdateSirenEnabledState.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventUpdateMaintenanceState.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventUpdateUserData.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventBypassRequest.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventResetTroubles.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventToggleOutputRequest.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventUpdateOutputRequest.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventUpdateZoneRequest.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventUpdateKeypadRequest.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventRequestTakePicture.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventCancelTakePicture.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventDeleteCameraPicture.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventGetUserRegistrationInAssaInfo.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventRegisterUserInAssa.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventGetYaleLocks.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventAddLock.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventDeleteLock.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventGetAssaAccessRequest.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventAcceptAssaRequest.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventRejectAssaRequest.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventRequestPanicAlarm.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventRequestUpdateAreaState.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventUpdateNotificationFilters.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventUpdatePanelLocation.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventRegisterCameraDevice.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventUpdateCamera.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventSendIpCameraAudio.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventZoomInIpCamera.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventZoomOutIpCamera.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventDeleteCamera.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventArmIpCamera.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventDisarmIpCamera.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventUpgradeIpCamera.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventDeleteNotificationsEmail.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventUpdateNotificationsEmail.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventAddNotificationsEmail.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventRegisterIotDevice.class, ThreadMode.BACKGROUND)
        }));

        // MAIN_ORDERED always queues the call to the main thread, even when the event is posted
        // from the main thread. The poster therefore returns before onRequestDataDone runs. The
        // true argument is the superclass-check flag of SimpleSubscriberInfo.
        putIndex(new SimpleSubscriberInfo(BaseFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRequestDataDone", EventReceivedData.class, ThreadMode.MAIN_ORDERED),
        }));

        // The trailing 0 is the default priority and true marks the handler sticky. When a
        // BaseListFragment registers, the last EventReceivedData sent with postSticky is delivered
        // at once, so a list created after the data arrived still receives it.
        putIndex(new SimpleSubscriberInfo(BaseListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventReceivedData.class, ThreadMode.MAIN_ORDERED, 0, true),
        }));

        // In MAIN mode, an event posted from the main thread runs the handler immediately and
        // blocks the poster until it returns; posts from other threads are queued to the main
        // thread. EventRequestData is also listed for ComponentBLE, ComponentData,
        // ComponentIThinkProtocol and ComponentLogin. One post reaches each registered instance of
        // those classes, each on its own listed thread mode.
        putIndex(new SimpleSubscriberInfo(ComponentWifi.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventRequestData.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventConnectToPreviousWifiNetwork.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventRequestCurrentConnectedWifiNetworkSsid.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventConnectToWifiNetwork.class, ThreadMode.MAIN)
        }));

        // A third EventReceivedData handler on the UI side, named onData, delivered with the same
        // queued main-thread ordering as the BaseFragment entry.
        putIndex(new SimpleSubscriberInfo(NotificationsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onData", EventReceivedData.class, ThreadMode.MAIN_ORDERED),
        }));

        // The EventActivityResult row uses the two-argument constructor, which leaves the thread
        // mode at POSTING. onEvent(EventActivityResult) therefore runs synchronously on whatever
        // thread posted it, with no thread switch.
        putIndex(new SimpleSubscriberInfo(ComponentBLE.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventRequestData.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventActivityResult.class),
        }));

        // Both IoT device requests run off the main thread under BACKGROUND. When posted from the
        // UI they are handled one after another on the bus's background thread.
        putIndex(new SimpleSubscriberInfo(ComponentIotDeviceProtocol.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventRequestIotInfo.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventRequestIotDeviceBind.class, ThreadMode.BACKGROUND),
        }));

        // EventToggleSiren is also indexed for BaseActivity. A single post reaches onAlarm here in
        // BACKGROUND mode and onAlarm in BaseActivity through the main-thread queue, each
        // independently. EventSelectedPanel is likewise shared with ComponentActions.
        putIndex(new SimpleSubscriberInfo(ComponentSoundNotification.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAlarm", EventToggleSiren.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventReceivedData.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventSelectedPanel.class, ThreadMode.BACKGROUND),
        }));

        // onTakePicDone is sticky. A PicturesFragment that registers after an EventTakePictureDone
        // was posted with postSticky receives that last event immediately on the main thread.
        // onZones is not sticky and sees only EventReceivedData posted while the fragment is
        // registered.
        putIndex(new SimpleSubscriberInfo(PicturesFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onZones", EventReceivedData.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTakePicDone", EventTakePictureDone.class, ThreadMode.MAIN, 0, true),
        }));

        // ComponentData has a single handler with its own method name. The bus matches on
        // onRequestData taking EventRequestData, not on onEvent.
        putIndex(new SimpleSubscriberInfo(ComponentData.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRequestData", EventRequestData.class, ThreadMode.BACKGROUND),
        }));

        // All three IThink handlers use MAIN mode. Posting any of these events from the UI thread
        // runs the handler inline before post returns.
        putIndex(new SimpleSubscriberInfo(ComponentIThinkProtocol.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventRequestData.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventRequestIThinkDeviceWifiList.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventRequestIThinkDeviceBind.class, ThreadMode.MAIN),
        }));

        // ComponentLogin mixes modes. EventRequestData and EventChangePassword are handled off the
        // main thread. Login, sign-up, auto-login, password recovery and fingerprint completion
        // run on the main thread, inline when posted from it.
        putIndex(new SimpleSubscriberInfo(ComponentLogin.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventRequestData.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventChangePassword.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", EventTryLogin.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventTrySignUp.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRequestPasswordRecovery", EventRecoverPassword.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onFingerPrintComplete", EventFingerPrintScanDone.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", EventTryAutoLogin.class, ThreadMode.MAIN),
        }));

        // An exception class, CrowNetworkException, is used directly as an event type here; the
        // bus matches handlers by the posted object's class. With EventBus's default event
        // inheritance, a posted subclass of CrowNetworkException also reaches onNetworkError. All
        // three handlers are queued to the main thread, so the poster is never blocked by them.
        putIndex(new SimpleSubscriberInfo(BaseActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNetworkError", CrowNetworkException.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onNetworkStateChanged", EventNetworkChanged.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onAlarm", EventToggleSiren.class, ThreadMode.MAIN_ORDERED),
        }));

    }

    /**
     * Keys each entry by the class it describes. A second putIndex for the same class would
     * silently replace the first, so all handlers of one class must sit in a single array.
     */
    private static void putIndex(SubscriberInfo info) {
        // getSubscriberClass returns the class passed as the first argument of
        // SimpleSubscriberInfo above.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * During registration the bus calls this for the registering class and then for each
     * superclass in turn, combining the handlers it finds. For example, a BaseFragment subclass
     * with no entry of its own gets a null here and is scanned reflectively. The walk then reaches
     * BaseFragment, whose indexed onRequestDataDone is used without reflection.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // A single hash lookup on the exact class. Interfaces and superclasses of subscriberClass
        // are not consulted here.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        // A non-null result is the entry built in the static block for exactly this class.
        if (info != null) {
            return info;
        } else {
            // A class that was never indexed yields null. EventBus then falls back to reflection
            // for that one class, so handlers on unlisted classes are still found, only more
            // slowly.
            return null;
        }
    }
}
