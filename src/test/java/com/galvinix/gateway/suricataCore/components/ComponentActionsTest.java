package com.galvinix.gateway.suricataCore.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.galvinix.gateway.suricataCore.AppTestBase;
import com.galvinix.gateway.suricataCore.events.*;
import com.galvinix.gateway.suricataCore.network.model.request.AreaStateRequest;
import com.galvinix.gateway.suricataCore.network.model.request.ZoomVideoRequest;
import com.galvinix.gateway.suricataCore.network.model.response.Area;
import com.galvinix.gateway.suricataCore.network.model.response.IpCamera;
import com.galvinix.gateway.suricataCore.network.model.response.IotDevice;
import com.galvinix.gateway.suricataCore.network.model.response.Keypad;
import com.galvinix.gateway.suricataCore.network.model.response.MaintenanceState;
import com.galvinix.gateway.suricataCore.network.model.response.NotificationsEmailData;
import com.galvinix.gateway.suricataCore.network.model.response.NotificationsFilter;
import com.galvinix.gateway.suricataCore.network.model.response.Output;
import com.galvinix.gateway.suricataCore.network.model.response.Panel;
import com.galvinix.gateway.suricataCore.network.model.response.PanelUser;
import com.galvinix.gateway.suricataCore.network.model.response.RegisterCameraResponse;
import com.galvinix.gateway.suricataCore.network.model.response.Zone;
import com.galvinix.gateway.suricataCore.persistence.Prefs;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import stubs.server.CloudState;

/**
 * The user's actions through ComponentActions against the stand-in, each with the event its screen
 * waits for; the panel's refusals (wrong user code, area not ready) come as their own events.
 */
public class ComponentActionsTest extends AppTestBase {

    private CloudState.Panel home() {
        return server.state.panel(1);
    }

    private <T> T postAndAwait(Object action, Class<T> done) {
        events.clear();
        post(action);
        return await(done);
    }

    private Object data(Object action, DataType type) {
        events.clear();
        post(action);
        return await(EventReceivedData.class, e -> e.getType() == type).getData();
    }

    @Test
    public void panelActions() {
        signInAtHome();
        assertTrue(home().connected);

        MaintenanceState maintenance = (MaintenanceState) data(new EventUpdateMaintenanceState(true), DataType.MaintenanceState);
        assertNotNull(maintenance.getMaintenanceUntil());

        assertEquals(false, data(new EventUpdateSirenEnabledState(false), DataType.SirenEnabledState));
        assertFalse(Prefs.Bool.IS_SIREN_ENABLED.get());

        data(new EventResetTroubles(), DataType.Troubles);
        assertFalse(home().troubles.get("panel_tamper").getAsBoolean());

        Location location = new Location("gps");
        location.setLatitude(31.5);
        location.setLongitude(34.9);
        assertNull(postAndAwait(new EventUpdatePanelLocation(location), EventActionDone.class).getError());
        assertEquals(34.9, home().info.get("longitude").getAsDouble(), 0);
        EventActionDone<?, ?> panic = postAndAwait(new EventRequestPanicAlarm(1), EventActionDone.class);
        assertNull(panic.getError());
        assertEquals(31.5, home().lastPanicPoint.get("latitude").getAsDouble(), 0);

        // Arm: the House area counts its exit delay down. With a zone open the panel refuses to
        // stay unless forced.
        Area armed = (Area) data(new EventRequestUpdateAreaState(1, AreaStateRequest.State.ARM, false), DataType.Area);
        assertEquals(Area.AreaState.ArmInProgress, armed.getState());
        home().zone(0).addProperty("state", true);
        home().area(2).addProperty("state", "disarmed");
        EventRequestUpdateAreaStateNotReady notReady = postAndAwait(
                new EventRequestUpdateAreaState(2, AreaStateRequest.State.STAY, false), EventRequestUpdateAreaStateNotReady.class);
        assertEquals(2, notReady.getEvent().getAreaId());
        home().zone(4).addProperty("state", true);
        Area stay = (Area) data(new EventRequestUpdateAreaState(2, AreaStateRequest.State.STAY, true), DataType.Area);
        assertEquals(Area.AreaState.StayArmed, stay.getState());
        Area disarmed = (Area) data(new EventRequestUpdateAreaState(2, AreaStateRequest.State.DISARM, false), DataType.Area);
        assertEquals(Area.AreaState.Disarmed, disarmed.getState());

        Panel filters = new Panel();
        filters.setNotificationsFilter(new NotificationsFilter());
        Panel updated = (Panel) data(new EventUpdateNotificationFilters(filters), DataType.CurrentPanel);
        assertFalse(updated.getNotificationsFilter().getAlarm());

        NotificationsEmailData email = new NotificationsEmailData(null, null, "guard@example.com", null, null, true);
        assertNull(postAndAwait(new EventAddNotificationsEmail(email), EventActionDone.class).getError());
        assertNull(postAndAwait(new EventDeleteNotificationsEmail(1), EventActionDone.class).getError());

        // Another panel selected: the one left is disconnected; the office panel is offline.
        Panel office = new Panel();
        office.setId(2);
        Object officeConnection = data(new EventSelectedPanel(office), DataType.PanelConnectionState);
        assertEquals(502, ((retrofit2.HttpException) officeConnection).code());
        assertFalse(home().connected);
    }

    @Test
    public void panelUsersNeedTheUserCode() {
        signInAtHome();
        PanelUser nanny = new PanelUser();
        nanny.setName("Nanny");
        nanny.setUserCode("2468");
        post(new EventCreateOrUpdatePanelUser("0000", nanny));
        await(EventWrongUserCodeSupplied.class);

        EventAddPanelUserDone added = postAndAwait(new EventCreateOrUpdatePanelUser("1234", nanny), EventAddPanelUserDone.class);
        assertNull(added.getError());
        PanelUser created = added.getUser();
        created.setName("Nanny Ann");
        assertNull(postAndAwait(new EventCreateOrUpdatePanelUser("1234", created), EventUpdatePanelUserDone.class).getError());

        // The screen polls the learning state until the panel has read a tag.
        post(new EventLearnAccessTag("1234", created.getId()));
        boolean learned = false;
        for (int poll = 0; poll < 50 && !learned; poll++) {
            learned = postAndAwait(new EventGetAccessTagState(created.getId()), EventGetAccessTagStateDone.class).isLearned();
        }
        assertTrue(learned);
        assertNull(postAndAwait(new EventDeleteAccessTag("1234", created.getId()), EventDeleteAccessTagDone.class).getError());

        assertNull(postAndAwait(new EventDeletePanelUser("1234", created), EventDeletePanelUserDone.class).getError());
        assertNull(home().user(created.getId()));
    }

    @Test
    public void devicesAndPictures() {
        signInAtHome();
        Zone door = new Zone(0, "Front door");
        assertTrue(postAndAwait(new EventBypassRequest(door), EventBypassZoneDone.class).getZone().getBypass());

        Output lights = new Output(0, "Garden lights");
        assertTrue(postAndAwait(new EventToggleOutputRequest(lights), EventToggleOutputDone.class).getOutput().getState());
        assertEquals("Lamps", postAndAwait(new EventUpdateOutputRequest("1234", new Output(0, "Lamps")), EventUpdateOutputDone.class).getOutput().getName());
        assertEquals("Porch", postAndAwait(new EventUpdateZoneRequest("1234", new Zone(0, "Porch")), EventUpdateZoneDone.class).getZone().getName());
        assertNull(postAndAwait(new EventUpdateKeypadRequest("1234", new Keypad(0, "Hall keypad")), EventUpdateKeypadDone.class).getError());
        postAndAwait(new EventUpdateZoneRequest("9999", new Zone(0, "Porch")), EventWrongUserCodeSupplied.class);

        EventTakePictureDone taken = postAndAwait(new EventRequestTakePicture(new Zone(2, "Hall camera")), EventTakePictureDone.class);
        assertNotNull(taken.getPicture());
        assertEquals(taken, bus().getStickyEvent(EventTakePictureDone.class));
        int pictureId = taken.getPicture().getId();
        assertNull(postAndAwait(new EventDeleteCameraPicture(pictureId), EventDeleteCameraPictureDone.class).getError());
    }

    @Test
    public void locksAndAccessRequests() {
        signInAtHome();
        assertNotNull(postAndAwait(new EventGetUserRegistrationInAssaInfo(0), EventGetUserRegistrationInAssaInfoDone.class).getResponse());
        assertEquals(1, postAndAwait(new EventGetYaleLocks(0), EventGetYaleLocksDone.class).getYaleLocks().size());
        assertEquals("0013A1000001", postAndAwait(new EventAddLock("0013A1000001", 1002), EventAddLockDone.class).getMac());
        assertEquals("lock-1", postAndAwait(new EventDeleteLock("lock-1"), EventDeleteLockDone.class).getLockId());
        assertNotNull(postAndAwait(new EventGetAssaAccessRequest("ar-1"), EventGetAssaAccessRequestDone.class).getAccessRequest());
        assertNull(postAndAwait(new EventGetAssaAccessRequest("ar-404"), EventGetAssaAccessRequestDone.class).getAccessRequest());
        assertEquals("ar-1", postAndAwait(new EventRejectAssaRequest("ar-1"), EventRejectAssaRequestDone.class).getAccessRequestId());
    }

    @Test
    public void ipCamerasAndSmartDevices() throws Exception {
        signInAtHome();
        EventActionDone<?, ?> registered = postAndAwait(new EventRegisterCameraDevice("Garden camera", "CAMDEV0002"), EventActionDone.class);
        assertNotNull(((RegisterCameraResponse) registered.getData()).getApi().getKey());

        IpCamera porch = com.galvinix.gateway.suricataCore.network.NetworkManager.Companion.get().getGson()
                .fromJson("{\"device\":{\"device_id\":\"CAMDEV0001\",\"device_uid\":\"uid-0001\"}}", IpCamera.class);
        assertNull(postAndAwait(new EventUpdateCamera(porch, "Front porch"), EventUpdateCameraDone.class).getError());
        assertNull(postAndAwait(new EventArmIpCamera(porch), EventArmIpCameraDone.class).getError());
        assertNull(postAndAwait(new EventDisarmIpCamera(porch), EventDisarmIpCameraDone.class).getError());
        assertNull(postAndAwait(new EventZoomInIpCamera("uid-0001", new ZoomVideoRequest(0.1, 0.2, 0.5)), EventZoomInIpCameraDone.class).getError());
        assertNull(postAndAwait(new EventZoomOutIpCamera("uid-0001"), EventZoomOutIpCameraDone.class).getError());
        File audio = File.createTempFile("talk", ".aac");
        Files.write(audio.toPath(), new byte[]{1, 2, 3, 4});
        assertNull(postAndAwait(new EventSendIpCameraAudio(porch, audio.getPath()), EventSendIpCameraAudioDone.class).getError());
        assertNull(postAndAwait(new EventUpgradeIpCamera(porch), EventUpgradeIpCameraDone.class).getError());
        assertNull(postAndAwait(new EventDeleteCamera(porch), EventDeleteIpCameraDone.class).getError());
        assertNotNull(postAndAwait(new EventDeleteCamera(porch), EventDeleteIpCameraDone.class).getError());

        EventActionDone<?, ?> plug = postAndAwait(new EventRegisterIotDevice(1, "Heater plug", "plug", "A4CF12000002", "uid-plug"), EventActionDone.class);
        assertEquals("Heater plug", ((IotDevice) plug.getData()).getName());
    }
}
