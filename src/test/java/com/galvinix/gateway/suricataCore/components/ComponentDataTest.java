/*
 * Drives the data component through the event bus: each request posts EventRequestData and waits
 * for an EventReceivedData of the same DataType that the server answers. The first test asks for
 * every listed DataType and needs a reply with data for each. It then checks two cache rules: a
 * zone renamed on the server arrives first with its cached name and then with the new one, and two
 * pages of two events leave four in the cache. The second test selects panel 2, cuts it off on the
 * server, and expects Zones to fail with HTTP 502 and never deliver a list.
 */
package com.galvinix.gateway.suricataCore.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvinix.gateway.suricataCore.AppTestBase;
import com.galvinix.gateway.suricataCore.events.DataType;
import com.galvinix.gateway.suricataCore.events.EventReceivedData;
import com.galvinix.gateway.suricataCore.events.EventRequestData;
import com.galvinix.gateway.suricataCore.events.EventSelectedPanel;
import com.galvinix.gateway.suricataCore.network.NetworkManager;
import com.galvinix.gateway.suricataCore.network.model.response.Measurement;
import com.galvinix.gateway.suricataCore.network.model.response.PaginatedResponse;
import com.galvinix.gateway.suricataCore.network.model.response.Panel;
import com.galvinix.gateway.suricataCore.network.model.response.Zone;
import com.galvinix.gateway.suricataCore.network.services.IpCamerasApi;
import com.galvinix.gateway.suricataCore.network.services.MeasurementsApi;

import org.junit.Test;

import java.util.List;

import retrofit2.HttpException;

/**
 * Every DataType ComponentData serves, from the stand-in for the selected panel: the cached value
 * first, then the server's, sticky; pages; the failure of a panel that is not connected.
 */
public class ComponentDataTest extends AppTestBase {

    /**
     * Page 1, with 10 as the second argument, which page() below shows is the page size: two pages
     * of 2 leave 4 events cached.
     */
    private static final ComponentData.PagingInfo FIRST_PAGE = new ComponentData.PagingInfo(1, 10);

    /**
     * Returns the first reply of this type that carries real data; a null reply or a Throwable,
     * which is how failures arrive, does not satisfy the wait.
     */
    private Object request(DataType type, ComponentData.PagingInfo paging, Object requestData) {
        events.clear();
        post(new EventRequestData(type, paging, requestData, true));
        return await(EventReceivedData.class, e -> e.getType() == type && e.getData() != null && !(e.getData() instanceof Throwable)).getData();
    }

    @Test
    public void servesEveryDataTypeCachedFirstThenFresh() {
        signInAtHome();
        Zone camera = new Zone(2, "Hall camera");
        // A Measurement parsed with the app's own Gson, with device type zone, device id 3 and
        // interface 1; it is the subject of the MeasurementStats request below.
        Measurement temperature = NetworkManager.Companion.get().getGson().fromJson(
                "{\"data\":{\"device_type\":\"zone\",\"device_id\":3,\"dect_interface\":1}}", Measurement.class);
        // Each row is {DataType, paging, request data}: paged types get FIRST_PAGE, Area gets 1,
        // Zone and Output get 0, and StreamData is asked once by stream type and uid and once by
        // video event and clip name.
        Object[][] requests = {
                {DataType.Panels, FIRST_PAGE, null}, {DataType.PanelConnectionState, null, null}, {DataType.Areas, null, null},
                {DataType.Area, null, 1}, {DataType.Troubles, null, null}, {DataType.AllTroubles, null, null},
                {DataType.Measurements, null, null}, {DataType.CurrentPanel, null, null}, {DataType.Devices, null, null},
                {DataType.Locks, null, null}, {DataType.Zones, null, null}, {DataType.Outputs, null, null},
                {DataType.Keypads, null, null}, {DataType.Events, FIRST_PAGE, null}, {DataType.Pictures, FIRST_PAGE, camera},
                {DataType.LatestPictures, null, null}, {DataType.EthernetInfo, null, null}, {DataType.RadioInfo, null, null},
                {DataType.GsmInfo, null, null}, {DataType.WifiInfo, null, null}, {DataType.Users, FIRST_PAGE, null},
                {DataType.UsersOfPanel, null, null}, {DataType.CurrentUser, null, null}, {DataType.CurrentUserOfPanel, null, null},
                {DataType.MaintenanceState, null, null}, {DataType.SirenEnabledState, null, null},
                {DataType.NotificationsEmails, FIRST_PAGE, null}, {DataType.Shortcuts, null, null}, {DataType.Zone, null, 0},
                {DataType.Output, null, 0}, {DataType.AccessRequests, null, null}, {DataType.IpCameras, FIRST_PAGE, null},
                {DataType.VideoEvents, FIRST_PAGE, "CAMDEV0001"}, {DataType.NotificationFilters, null, null},
                {DataType.StreamData, null, new ComponentData.StreamRequestData(IpCamerasApi.StreamType.HLS, "uid-0001", null, null)},
                {DataType.StreamData, null, new ComponentData.StreamRequestData(null, null, "ve-1", "clip-1.mp4")},
                {DataType.MeasurementStats, null, new ComponentData.MeasurementStatsRequestData(temperature, 1, MeasurementsApi.TimeUnit.day, 0)},
        };
        for (Object[] request : requests) {
            // The DataType's name is the assertion message, so a failure names the type whose
            // reply was missing.
            assertNotNull(String.valueOf(request[0]), request((DataType) request[0], (ComponentData.PagingInfo) request[1], request[2]));
        }
        assertTrue(request(DataType.CurrentPanel, null, null) instanceof Panel);

        // Cached first: after a rename on the server the old name comes, then the new one.
        server.state.panel(1).zones.get(0).addProperty("name", "Back door");
        events.clear();
        post(new EventRequestData(DataType.Zones, null, null, true));
        // Waits for the reply carrying the server's new name, so that both replies are recorded
        // before the first one is looked up.
        await(EventReceivedData.class, e -> e.getType() == DataType.Zones && ((List<Zone>) e.getData()).get(0).getName().equals("Back door"));
        // The first Zones reply after the request must be the cached one, still named Front door.
        EventReceivedData first = (EventReceivedData) events.stream().filter(e -> e instanceof EventReceivedData
                && ((EventReceivedData) e).getType() == DataType.Zones).findFirst().get();
        assertEquals("Front door", ((List<Zone>) first.getData()).get(0).getName());

        // Pages: the second page follows the first in the cache.
        PaginatedResponse<?> page1 = page(1);
        assertNull(page1.getPrevious());
        assertNotNull(page1.getNext());
        assertNotNull(page(2).getPrevious());
        // Both pages stay cached for the current panel: 2 + 2 = 4 events.
        assertEquals(4, DataRepo.Companion.get().currentPanelData().getEvents().size());
    }

    /**
     * Requests one page of Events with a page size of 2; only a PaginatedResponse satisfies the
     * wait, so an error reply is passed over.
     */
    private PaginatedResponse<?> page(int page) {
        events.clear();
        post(new EventRequestData(DataType.Events, new ComponentData.PagingInfo(page, 2), null, true));
        return (PaginatedResponse<?>) await(EventReceivedData.class,
                e -> e.getType() == DataType.Events && e.getData() instanceof PaginatedResponse).getData();
    }

    @Test
    public void panelThatIsNotConnectedGivesTheError() {
        signIn(false);
        Panel office = new Panel();
        office.setId(2);
        post(new EventSelectedPanel(office));
        // The connection state reply lets the selection finish while panel 2 is still connected,
        // before the server cuts it off.
        await(EventReceivedData.class, e -> e.getType() == DataType.PanelConnectionState);
        server.state.panel(2).connected = false;
        events.clear();
        post(new EventRequestData(DataType.Zones, null, null, true));
        EventReceivedData failed = await(EventReceivedData.class, e -> e.getType() == DataType.Zones);
        assertEquals(502, ((HttpException) failed.getData()).code());
        // No Zones list arrived at all, so nothing cached or fetched is served for the
        // disconnected panel.
        assertFalse(events.stream().anyMatch(e -> e instanceof EventReceivedData
                && ((EventReceivedData) e).getType() == DataType.Zones && ((EventReceivedData) e).getData() instanceof List));
    }
}
