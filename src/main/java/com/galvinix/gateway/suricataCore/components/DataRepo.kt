/*
 * Holds the app's cached server data in one process-wide instance, split into account-level state
 * (panel list, selected panel, user) and a PanelData bucket per panel id. Callers reach the
 * instance through get(), then use forPanel or currentPanelData to reach a panel's bucket, and
 * PanelData.get maps a DataType to whichever field caches it. The value of currentPanel decides
 * which bucket currentPanelData returns. Buckets are created on first access, and the shown code
 * never removes them.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.events.DataType
import com.galvinix.gateway.suricataCore.network.model.response.AccessRequest
import com.galvinix.gateway.suricataCore.network.model.response.Area
import com.galvinix.gateway.suricataCore.network.model.response.BaseDevice
import com.galvinix.gateway.suricataCore.network.model.response.Devices
import com.galvinix.gateway.suricataCore.network.model.response.EthernetInfo
import com.galvinix.gateway.suricataCore.network.model.response.Event
import com.galvinix.gateway.suricataCore.network.model.response.GsmInfo
import com.galvinix.gateway.suricataCore.network.model.response.IpCamera
import com.galvinix.gateway.suricataCore.network.model.response.Measurement
import com.galvinix.gateway.suricataCore.network.model.response.MeasuresByZone
import com.galvinix.gateway.suricataCore.network.model.response.NotificationsEmailData
import com.galvinix.gateway.suricataCore.network.model.response.Output
import com.galvinix.gateway.suricataCore.network.model.response.Panel
import com.galvinix.gateway.suricataCore.network.model.response.PanelUser
import com.galvinix.gateway.suricataCore.network.model.response.Picture
import com.galvinix.gateway.suricataCore.network.model.response.RadioInfo
import com.galvinix.gateway.suricataCore.network.model.response.StreamData
import com.galvinix.gateway.suricataCore.network.model.response.Troubles
import com.galvinix.gateway.suricataCore.network.model.response.User
import com.galvinix.gateway.suricataCore.network.model.response.UserAccount
import com.galvinix.gateway.suricataCore.network.model.response.VideoEvent
import com.galvinix.gateway.suricataCore.network.model.response.WifiInfo
import com.galvinix.gateway.suricataCore.network.model.response.YaleLock
import com.galvinix.gateway.suricataCore.network.model.response.Zone
import java.util.Date

/**
 * The constructor is private, so the only instance comes from the companion get().
 */
class DataRepo private constructor() {

    val panels: ArrayList<Panel> = arrayListOf()

    /**
     * Holds one PanelData per panel id, filled lazily by forPanel.
     */
    private val panelDataMap: HashMap<Int, PanelData> = hashMapOf()

    /**
     * The selected panel, whose id currentPanelData uses to choose the bucket.
     */
    var currentPanel: Panel? = null

    var user: User? = null

    /**
     * Returns the bucket for panelId and creates an empty one on first request, so it never
     * returns null and repeated calls for the same id give the same object. For example,
     * forPanel(7) on an empty map stores and returns a new PanelData, and a later forPanel(7)
     * returns that same one.
     */
    fun forPanel(panelId: Int): PanelData {
        if(panelDataMap[panelId] == null) {
            panelDataMap[panelId] = PanelData()
        }
        return panelDataMap[panelId]!!
    }

    /**
     * Returns null when no panel is selected or the selected panel's id is null. Otherwise it
     * converts the id with toInt() and delegates to forPanel, which means this call can create a
     * bucket.
     */
    fun currentPanelData(): PanelData? {
        var panelData: PanelData? = null
        if(currentPanel != null) {
            currentPanel?.id?.let { id ->
                panelData = forPanel(id.toInt())
            }
        }
        return panelData
    }

    /**
     * Cache for one panel. Nullable fields stay null until something assigns them, and the
     * collection fields start empty.
     */
    class PanelData {
        val areasMap: HashMap<Int, Area> = hashMapOf()
        var zones: ArrayList<Zone>? = null
        val events: ArrayList<Event> = arrayListOf()
        var pictures: ArrayList<Picture> = arrayListOf()
        var latestPicturesMap: HashMap<String, Picture> = hashMapOf()
        var outputs: ArrayList<Output>? = null
        var gsmInfo: GsmInfo? = null
        var wifiInfo: WifiInfo? = null
        var ethernetInfo: EthernetInfo? = null
        var radioInfo: RadioInfo? = null
        var troubles: Troubles? = null
        var keypads: List<BaseDevice>? = null
        val users: ArrayList<UserAccount> = arrayListOf()
        val ipCameras: ArrayList<IpCamera> = arrayListOf()
        var measurementsMap: HashMap<String, MeasuresByZone> = hashMapOf()
        val measureStatsMap: HashMap<String, List<Measurement>> = hashMapOf()
        val streamDataMap: HashMap<String, StreamData> = hashMapOf()
        val videoEventsMap: HashMap<String, ArrayList<VideoEvent>> = hashMapOf()
        val notificationsEmails: ArrayList<NotificationsEmailData> = arrayListOf()
        var devices: ArrayList<BaseDevice> = arrayListOf()
        // The panel's devices as the server grouped them, before DeviceListParser flattens them.
        var deviceData: Devices? = null
        var isLoggedInUserRegisteredInAssa = false
        var lockAccessRequests: ArrayList<AccessRequest> = arrayListOf()
        var locks: ArrayList<YaleLock> = arrayListOf()
        var internalUsers: List<PanelUser>? = null
        var maintenanceUntil: Date? = null

        /**
         * Looks up the cached value for a DataType. Panels, CurrentUser and CurrentPanel read the
         * singleton rather than this panel. Zone and Output return the whole list, the same as
         * Zones and Outputs. Types not listed fall through to else and yield null. Callers get
         * Any? and must cast it to the type they expect.
         */
        fun get(type: DataType): Any? {
            return when (type) {
                DataType.Panels ->  {
                    get().panels
                }
                DataType.Zones -> {
                    zones
                }
                DataType.Zone -> {
                    zones
                }
                DataType.Events -> {
                    events
                }
                DataType.Pictures -> {
                    pictures
                }
                DataType.LatestPictures -> {
                    latestPicturesMap
                }
                // Builds a fresh list of the map's values on each call, so changes to the returned
                // list do not reach areasMap.
                DataType.Areas -> {
                    ArrayList(areasMap.values)
                }
                DataType.Outputs -> {
                    outputs
                }
                DataType.Output -> {
                    outputs
                }
                DataType.GsmInfo -> {
                    gsmInfo
                }
                DataType.WifiInfo -> {
                    wifiInfo
                }
                DataType.EthernetInfo -> {
                    ethernetInfo
                }
                DataType.RadioInfo -> {
                    radioInfo
                }
                DataType.Troubles -> {
                    troubles
                }
                DataType.Users -> {
                    users
                }
                DataType.CurrentUser -> {
                    get().user
                }
                DataType.IpCameras -> {
                    ipCameras
                }
                DataType.StreamData -> {
                    streamDataMap
                }
                DataType.VideoEvents -> {
                    videoEventsMap
                }
                // Scanned cameras are not kept per panel.
                DataType.BleIpCameras -> {
                    null
                }
                DataType.Measurements -> {
                    measurementsMap
                }
                DataType.MeasurementStats -> {
                    measureStatsMap
                }
                DataType.CurrentPanel -> {
                    get().currentPanel
                }
                DataType.Devices -> {
                    devices
                }
                DataType.AccessRequests -> {
                    lockAccessRequests
                }
                DataType.Keypads -> {
                    keypads
                }
                DataType.UsersOfPanel -> {
                    internalUsers
                }
                else -> {
                    null
                }
            }
        }

       /**
        * Resets this panel's cache. Nullable fields go back to null, so afterwards
        * get(DataType.Zones) or get(DataType.Outputs) returns null instead of an empty list.
        * gsmInfo, wifiInfo, ethernetInfo and deviceData are not touched here.
        */
       private fun clearCache() {
           areasMap.clear()
           zones = null
           events.clear()
           pictures.clear()
           latestPicturesMap.clear()
           outputs = null
           radioInfo = null
           troubles = null
           keypads = null
           users.clear()
           measureStatsMap.clear()
           ipCameras.clear()
           streamDataMap.clear()
           videoEventsMap.clear()
           notificationsEmails.clear()
           devices.clear()
           isLoggedInUserRegisteredInAssa = false
           lockAccessRequests.clear()
           locks.clear()
           internalUsers = null
           maintenanceUntil = null
           measurementsMap.clear()
        }
    }

    companion object {
        const val TAG = "DataRepo"
        /**
         * Set lazily by get and kept for the life of the process.
         */
        private var instance: DataRepo? = null

        /**
         * Creates the instance on the first call. The second null check inside the synchronized
         * block stops two threads that both saw null from each building an instance. The lock
         * object is the TAG string constant.
         */
        fun get(): DataRepo {
            if (instance == null) {
                synchronized(TAG) {
                    if (instance == null) {
                        instance =
                            DataRepo()
                    }
                }
            }
            return instance!!
        }
    }
}
