/*
 * Holds the parsed form of a nested JSON record, with Gson filling each private field from the key
 * named in its @SerializedName annotation. When parsing, Gson builds the top-level object and then
 * descends into the nested types, so the JSON path device.hardware.sensors ends up as IpCamera →
 * Device → Hardware → a HashMap of SensorData. The get/set pairs only read and replace references;
 * nothing here validates, converts or derives values. Any key missing from the JSON leaves its
 * field null, so every getter can return null and callers must check each level before going
 * deeper.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

import java.util.HashMap

/**
 * Top level of the record: device is the only field here that leads to nested objects, and the
 * rest are flat values from the same JSON object. Gson writes the private fields by reflection, so
 * the setters below are not used during parsing, and renaming a getter or field does not change
 * the JSON mapping.
 */
class IpCamera {

    /**
     * If the key is absent or null, device stays null and none of the nested types below can be
     * reached from this object.
     */
    @SerializedName("device")
    private var device: Device? = null
    @SerializedName("name")
    private var name: String? = null
    /**
     * id and panelId are boxed Int so a missing key can be told apart from 0; a number outside the
     * Int range, such as 3000000000, makes Gson reject the whole response instead of wrapping.
     */
    @SerializedName("id")
    private var id: Int? = null
    @SerializedName("panel_id")
    private var panelId: Int? = null
    /**
     * Read from the top-level device_name key; Device has its own device_name field, and nothing
     * here keeps the two equal.
     */
    @SerializedName("device_name")
    private var deviceName: String? = null
    /**
     * Kept as the raw string; unlike the Long dates in Device, nothing parses it, so any format is
     * stored as received.
     */
    @SerializedName("created")
    private var created: String? = null

    /**
     * Returns the same Device reference that is stored, so changes made through its setters show
     * up for every holder of this IpCamera.
     */
    fun getDevice(): Device? {
        return device
    }

    /**
     * Replaces the reference only; nothing is copied or merged, so passing null drops the whole
     * nested tree.
     */
    fun setDevice(device: Device?) {
        this.device = device
    }

    fun getName(): String? {
        return name
    }

    fun setName(name: String?) {
        this.name = name
    }

    fun getId(): Int? {
        return id
    }

    fun setId(id: Int?) {
        this.id = id
    }

    fun getPanelId(): Int? {
        return panelId
    }

    fun setPanelId(panelId: Int?) {
        this.panelId = panelId
    }

    fun getDeviceName(): String? {
        return deviceName
    }

    fun setDeviceName(deviceName: String?) {
        this.deviceName = deviceName
    }

    fun getCreated(): String? {
        return created
    }

    fun setCreated(created: String?) {
        this.created = created
    }

    /**
     * Wraps one string under the same key as its parent field, so the JSON nests twice:
     * {"product_tag":{"product_tag":"x"}} yields "x" from getProductTag(). A plain string at
     * user_data.product_tag does not match this object type, and Gson fails on it.
     */
    class ProductTag {

        @SerializedName("product_tag")
        private var productTag: String? = null

        fun getProductTag(): String? {
            return productTag
        }

        fun setProductTag(productTag: String?) {
            this.productTag = productTag
        }

    }

    /**
     * Channel and signal strength are Float, so a whole number such as 6 is stored as 6.0 and
     * fractional readings are kept.
     */
    class WifiState {

        /**
         * The key string must match the JSON exactly, spelling included; the Kotlin names can
         * change freely because Gson maps by the annotation.
         */
        @SerializedName("wifi_ip_ddress")
        private var wifiIpDdress: String? = null
        @SerializedName("wifi_channel")
        private var wifiChannel: Float? = null
        @SerializedName("wifi_security_type")
        private var wifiSecurityType: String? = null
        @SerializedName("wifi_ssid")
        private var wifiSsid: String? = null
        /**
         * No sign or range is checked, so negative readings pass through unchanged.
         */
        @SerializedName("wifi_signal_strength")
        private var wifiSignalStrength: Float? = null

        fun getWifiIpDdress(): String? {
            return wifiIpDdress
        }

        fun setWifiIpDdress(wifiIpDdress: String?) {
            this.wifiIpDdress = wifiIpDdress
        }

        fun getWifiChannel(): Float? {
            return wifiChannel
        }

        fun setWifiChannel(wifiChannel: Float?) {
            this.wifiChannel = wifiChannel
        }

        fun getWifiSecurityType(): String? {
            return wifiSecurityType
        }

        fun setWifiSecurityType(wifiSecurityType: String?) {
            this.wifiSecurityType = wifiSecurityType
        }

        fun getWifiSsid(): String? {
            return wifiSsid
        }

        fun setWifiSsid(wifiSsid: String?) {
            this.wifiSsid = wifiSsid
        }

        fun getWifiSignalStrength(): Float? {
            return wifiSignalStrength
        }

        fun setWifiSignalStrength(wifiSignalStrength: Float?) {
            this.wifiSignalStrength = wifiSignalStrength
        }

    }

    /**
     * Each quantity appears twice, as a number and as a *_human string. Both come straight from
     * the JSON, and nothing here derives one from the other, so they can disagree if the source
     * sends mismatched data.
     */
    class Statistics {

        @SerializedName("thumbnails_count_human")
        private var thumbnailsCountHuman: String? = null
        @SerializedName("thumbnails_count")
        private var thumbnailsCount: Int? = null
        @SerializedName("thumbnails_size_human")
        private var thumbnailsSizeHuman: String? = null
        @SerializedName("storyboards_size_human")
        private var storyboardsSizeHuman: String? = null
        /**
         * Sizes and counts are Int, so the largest value that parses is 2147483647; a larger
         * number makes Gson throw and the whole response fails to parse.
         */
        @SerializedName("thumbnails_size")
        private var thumbnailsSize: Int? = null
        @SerializedName("storyboards_count_human")
        private var storyboardsCountHuman: String? = null
        @SerializedName("storyboards_count")
        private var storyboardsCount: Int? = null
        @SerializedName("storyboards_size")
        private var storyboardsSize: Int? = null

        fun getThumbnailsCountHuman(): String? {
            return thumbnailsCountHuman
        }

        fun setThumbnailsCountHuman(thumbnailsCountHuman: String?) {
            this.thumbnailsCountHuman = thumbnailsCountHuman
        }

        fun getThumbnailsCount(): Int? {
            return thumbnailsCount
        }

        fun setThumbnailsCount(thumbnailsCount: Int?) {
            this.thumbnailsCount = thumbnailsCount
        }

        fun getThumbnailsSizeHuman(): String? {
            return thumbnailsSizeHuman
        }

        fun setThumbnailsSizeHuman(thumbnailsSizeHuman: String?) {
            this.thumbnailsSizeHuman = thumbnailsSizeHuman
        }

        fun getStoryboardsSizeHuman(): String? {
            return storyboardsSizeHuman
        }

        fun setStoryboardsSizeHuman(storyboardsSizeHuman: String?) {
            this.storyboardsSizeHuman = storyboardsSizeHuman
        }

        fun getThumbnailsSize(): Int? {
            return thumbnailsSize
        }

        fun setThumbnailsSize(thumbnailsSize: Int?) {
            this.thumbnailsSize = thumbnailsSize
        }

        fun getStoryboardsCountHuman(): String? {
            return storyboardsCountHuman
        }

        fun setStoryboardsCountHuman(storyboardsCountHuman: String?) {
            this.storyboardsCountHuman = storyboardsCountHuman
        }

        fun getStoryboardsCount(): Int? {
            return storyboardsCount
        }

        fun setStoryboardsCount(storyboardsCount: Int?) {
            this.storyboardsCount = storyboardsCount
        }

        fun getStoryboardsSize(): Int? {
            return storyboardsSize
        }

        fun setStoryboardsSize(storyboardsSize: Int?) {
            this.storyboardsSize = storyboardsSize
        }

    }

    /**
     * Three plain numbers with no units or bounds enforced; a missing key leaves its value null
     * rather than 0, so a null check is needed before any arithmetic.
     */
    class StreamingConfig {

        @SerializedName("events_bitrate")
        private var eventsBitrate: Int? = null
        @SerializedName("fps")
        private var fps: Int? = null
        @SerializedName("live_bitrate")
        private var liveBitrate: Int? = null

        fun getEventsBitrate(): Int? {
            return eventsBitrate
        }

        fun setEventsBitrate(eventsBitrate: Int?) {
            this.eventsBitrate = eventsBitrate
        }

        fun getFps(): Int? {
            return fps
        }

        fun setFps(fps: Int?) {
            this.fps = fps
        }

        fun getLiveBitrate(): Int? {
            return liveBitrate
        }

        fun setLiveBitrate(liveBitrate: Int?) {
            this.liveBitrate = liveBitrate
        }

    }

    /**
     * One entry of Device.streamsSpec. Its id is a String while IpCamera's id is an Int; the two
     * share only the JSON key name.
     */
    class StreamsSpec {

        /**
         * Three-state: true, false, or null when the key is missing. Test with == true rather than
         * a plain if, so a null never reaches a non-null Boolean.
         */
        @SerializedName("vod_enabled")
        private var vodEnabled: Boolean? = null
        @SerializedName("protocol")
        private var protocol: String? = null
        @SerializedName("id")
        private var id: String? = null
        @SerializedName("streaming")
        private var streaming: Boolean? = null

        fun getVodEnabled(): Boolean? {
            return vodEnabled
        }

        fun setVodEnabled(vodEnabled: Boolean?) {
            this.vodEnabled = vodEnabled
        }

        fun getProtocol(): String? {
            return protocol
        }

        fun setProtocol(protocol: String?) {
            this.protocol = protocol
        }

        fun getId(): String? {
            return id
        }

        fun setId(id: String?) {
            this.id = id
        }

        fun getStreaming(): Boolean? {
            return streaming
        }

        fun setStreaming(streaming: Boolean?) {
            this.streaming = streaming
        }

    }

    /**
     * Holds the nested objects of the record: user data, hardware, streaming config, statistics,
     * firmware and a list of stream specs. Gson builds each one from its own JSON object, and each
     * is null on its own when absent.
     */
    class Device {

        @SerializedName("user_data")
        private var userData: UserData? = null
        /**
         * The three dates here are Long, so values beyond the Int range parse without overflow;
         * they are stored as received, with no unit conversion.
         */
        @SerializedName("content_start_date")
        private var contentStartDate: Long? = null
        /**
         * device_uid, device_id, device_name and device_display_name are four separate keys;
         * nothing here links them or checks them against each other.
         */
        @SerializedName("device_uid")
        private var deviceUid: String? = null
        @SerializedName("hardware")
        private var hardware: Hardware? = null
        @SerializedName("registration_date")
        private var registrationDate: Long? = null
        @SerializedName("streaming_config")
        private var streamingConfig: StreamingConfig? = null
        @SerializedName("statistics")
        private var statistics: Statistics? = null
        @SerializedName("last_state_change_date")
        private var lastStateChangeDate: Long? = null
        @SerializedName("device_name")
        private var deviceName: String? = null
        /**
         * Gson builds the list in JSON array order. An empty array gives an empty list while a
         * missing key gives null, so callers need to handle both.
         */
        @SerializedName("streams_spec")
        private var streamsSpec: List<StreamsSpec>? = null
        @SerializedName("has_gps_data")
        private var hasGpsData: Boolean? = null
        @SerializedName("recent_thumb_url")
        private var recentThumbUrl: String? = null
        /**
         * streaming, recording and online are independent flags; nothing here rules out
         * combinations such as streaming true with online false.
         */
        @SerializedName("streaming")
        private var streaming: Boolean? = null
        @SerializedName("device_id")
        private var deviceId: String? = null
        @SerializedName("device_display_name")
        private var deviceDisplayName: String? = null
        @SerializedName("recording")
        private var recording: Boolean? = null
        @SerializedName("online")
        private var online: Boolean? = null
        @SerializedName("device_description")
        private var deviceDescription: String? = null
        /**
         * This is a separate object from Hardware.firmwareVersion: it holds a flag, while Hardware
         * holds the version string.
         */
        @SerializedName("firmware")
        private var firmware: Firmware? = null

        fun getUserData(): UserData? {
            return userData
        }

        fun setUserData(userData: UserData?) {
            this.userData = userData
        }

        fun getContentStartDate(): Long? {
            return contentStartDate
        }

        fun setContentStartDate(contentStartDate: Long?) {
            this.contentStartDate = contentStartDate
        }

        fun getDeviceUid(): String? {
            return deviceUid
        }

        fun setDeviceUid(deviceUid: String?) {
            this.deviceUid = deviceUid
        }

        fun getHardware(): Hardware? {
            return hardware
        }

        fun setHardware(hardware: Hardware?) {
            this.hardware = hardware
        }

        fun getRegistrationDate(): Long? {
            return registrationDate
        }

        fun setRegistrationDate(registrationDate: Long?) {
            this.registrationDate = registrationDate
        }

        fun getStreamingConfig(): StreamingConfig? {
            return streamingConfig
        }

        fun setStreamingConfig(streamingConfig: StreamingConfig?) {
            this.streamingConfig = streamingConfig
        }

        fun getStatistics(): Statistics? {
            return statistics
        }

        fun setStatistics(statistics: Statistics?) {
            this.statistics = statistics
        }

        fun getLastStateChangeDate(): Long? {
            return lastStateChangeDate
        }

        fun setLastStateChangeDate(lastStateChangeDate: Long?) {
            this.lastStateChangeDate = lastStateChangeDate
        }

        fun getDeviceName(): String? {
            return deviceName
        }

        fun setDeviceName(deviceName: String?) {
            this.deviceName = deviceName
        }

        fun getStreamsSpec(): List<StreamsSpec>? {
            return streamsSpec
        }

        fun setStreamsSpec(streamsSpec: List<StreamsSpec>?) {
            this.streamsSpec = streamsSpec
        }

        fun getHasGpsData(): Boolean? {
            return hasGpsData
        }

        fun setHasGpsData(hasGpsData: Boolean?) {
            this.hasGpsData = hasGpsData
        }

        fun getRecentThumbUrl(): String? {
            return recentThumbUrl
        }

        fun setRecentThumbUrl(recentThumbUrl: String?) {
            this.recentThumbUrl = recentThumbUrl
        }

        fun getStreaming(): Boolean? {
            return streaming
        }

        fun setStreaming(streaming: Boolean?) {
            this.streaming = streaming
        }

        fun getDeviceId(): String? {
            return deviceId
        }

        fun setDeviceId(deviceId: String?) {
            this.deviceId = deviceId
        }

        fun getDeviceDisplayName(): String? {
            return deviceDisplayName
        }

        fun setDeviceDisplayName(deviceDisplayName: String?) {
            this.deviceDisplayName = deviceDisplayName
        }

        fun getRecording(): Boolean? {
            return recording
        }

        fun setRecording(recording: Boolean?) {
            this.recording = recording
        }

        fun getOnline(): Boolean? {
            return online
        }

        fun setOnline(online: Boolean?) {
            this.online = online
        }

        fun getDeviceDescription(): String? {
            return deviceDescription
        }

        fun setDeviceDescription(deviceDescription: String?) {
            this.deviceDescription = deviceDescription
        }

        fun getFirmware(): Firmware? {
            return firmware
        }

        fun setFirmware(firmware: Firmware?) {
            this.firmware = firmware
        }

    }

    /**
     * Wraps a single three-state flag; null means the key was absent or null, which is not the
     * same as false.
     */
    class Firmware {

        @SerializedName("upgrade_confirmation_needed")
        private var upgradeConfirmationNeeded: Boolean? = null

        fun getUpgradeConfirmationNeeded(): Boolean? {
            return upgradeConfirmationNeeded
        }

        fun setUpgradeConfirmationNeeded(upgradeConfirmationNeeded: Boolean?) {
            this.upgradeConfirmationNeeded = upgradeConfirmationNeeded
        }

    }

    /**
     * Holds identifying strings plus a map of sensor entries keyed by the property names of the
     * JSON sensors object.
     */
    class Hardware {

        /**
         * For {"sensors":{"a":{...},"b":{...}}} the map keys are "a" and "b". As a HashMap it
         * keeps no key order, and a repeated key in the JSON object makes Gson throw.
         */
        @SerializedName("sensors")
        private var sensorsId2DataMap: HashMap<String, SensorData>? = null
        @SerializedName("firmware_version")
        private var firmwareVersion: String? = null
        @SerializedName("serial_number")
        private var serialNumber: String? = null
        @SerializedName("camera_model")
        private var cameraModel: String? = null

        fun getSensorsId2DataMap(): HashMap<String, SensorData>? {
            return sensorsId2DataMap
        }

        fun setSensorsId2DataMap(sensorsId2DataMap: HashMap<String, SensorData>?) {
            this.sensorsId2DataMap = sensorsId2DataMap
        }

        fun getFirmwareVersion(): String? {
            return firmwareVersion
        }

        fun setFirmwareVersion(firmwareVersion: String?) {
            this.firmwareVersion = firmwareVersion
        }

        fun getSerialNumber(): String? {
            return serialNumber
        }

        fun setSerialNumber(serialNumber: String?) {
            this.serialNumber = serialNumber
        }

        fun getCameraModel(): String? {
            return cameraModel
        }

        fun setCameraModel(cameraModel: String?) {
            this.cameraModel = cameraModel
        }

    }

    /**
     * One value of the sensors map. Its id comes from inside the object and is stored apart from
     * the map key, so the two can differ.
     */
    class SensorData {

        /**
         * Width and height are boxed Int, with no check that they are positive or that both are
         * present.
         */
        @SerializedName("max_height")
        private var maxHeight: Int? = null
        @SerializedName("track")
        private var track: Int? = null
        @SerializedName("id")
        private var id: String? = null
        @SerializedName("name")
        private var name: String? = null
        @SerializedName("max_width")
        private var maxWidth: Int? = null

        fun getMaxHeight(): Int? {
            return maxHeight
        }

        fun setMaxHeight(maxHeight: Int?) {
            this.maxHeight = maxHeight
        }

        fun getTrack(): Int? {
            return track
        }

        fun setTrack(track: Int?) {
            this.track = track
        }

        fun getId(): String? {
            return id
        }

        fun setId(id: String?) {
            this.id = id
        }

        fun getName(): String? {
            return name
        }

        fun setName(name: String?) {
            this.name = name
        }

        fun getMaxWidth(): Int? {
            return maxWidth
        }

        fun setMaxWidth(maxWidth: Int?) {
            this.maxWidth = maxWidth
        }

    }

    /**
     * Groups six wrapper objects. ProductTag, EventsOverflow, Motion and FramesSkipped each hold a
     * single value, so reaching one takes a chain of null-safe calls, such as
     * getUserData()?.getMotion()?.getState() on a Device.
     */
    class UserData {

        @SerializedName("wifi_state")
        private var wifiState: WifiState? = null
        @SerializedName("product_tag")
        private var productTag: ProductTag? = null
        /**
         * The expected JSON is {"events_overflow":{"events_overflow":true}}: the outer key picks
         * this field and the inner key fills EventsOverflow.
         */
        @SerializedName("events_overflow")
        private var eventsOverflow: EventsOverflow? = null
        @SerializedName("roi_current")
        private var roiCurrent: RoiCurrent? = null
        @SerializedName("motion")
        private var motion: Motion? = null
        @SerializedName("frames_skipped")
        private var framesSkipped: FramesSkipped? = null

        fun getWifiState(): WifiState? {
            return wifiState
        }

        fun setWifiState(wifiState: WifiState?) {
            this.wifiState = wifiState
        }

        fun getProductTag(): ProductTag? {
            return productTag
        }

        fun setProductTag(productTag: ProductTag?) {
            this.productTag = productTag
        }

        fun getEventsOverflow(): EventsOverflow? {
            return eventsOverflow
        }

        fun setEventsOverflow(eventsOverflow: EventsOverflow?) {
            this.eventsOverflow = eventsOverflow
        }

        fun getRoiCurrent(): RoiCurrent? {
            return roiCurrent
        }

        fun setRoiCurrent(roiCurrent: RoiCurrent?) {
            this.roiCurrent = roiCurrent
        }

        fun getMotion(): Motion? {
            return motion
        }

        fun setMotion(motion: Motion?) {
            this.motion = motion
        }

        fun getFramesSkipped(): FramesSkipped? {
            return framesSkipped
        }

        fun setFramesSkipped(framesSkipped: FramesSkipped?) {
            this.framesSkipped = framesSkipped
        }

    }

    class EventsOverflow {

        @SerializedName("events_overflow")
        private var eventsOverflow: Boolean? = null

        /**
         * Returns null both when the inner key is missing and when its JSON value is null; the two
         * cases can't be told apart here.
         */
        fun getEventsOverflow(): Boolean? {
            return eventsOverflow
        }

        fun setEventsOverflow(eventsOverflow: Boolean?) {
            this.eventsOverflow = eventsOverflow
        }

    }

    /**
     * Same double nesting as EventsOverflow, with the inner key repeating the outer one.
     */
    class FramesSkipped {

        @SerializedName("frames_skipped")
        private var framesSkipped: Boolean? = null

        fun getFramesSkipped(): Boolean? {
            return framesSkipped
        }

        fun setFramesSkipped(framesSkipped: Boolean?) {
            this.framesSkipped = framesSkipped
        }

    }

    /**
     * Unlike the other single-value wrappers, its inner key differs from the outer one, so the
     * JSON is {"motion":{"state":false}}.
     */
    class Motion {

        @SerializedName("state")
        private var state: Boolean? = null

        fun getState(): Boolean? {
            return state
        }

        fun setState(state: Boolean?) {
            this.state = state
        }

    }

    class RoiCurrent {

        @SerializedName("left-top-corner-y-fraction")
        private var leftTopCornerYFraction: Float? = null
        /**
         * A single size value rather than separate width and height; how it applies to each axis
         * is left to callers.
         */
        @SerializedName("size-fraction")
        private var sizeFraction: Float? = null
        @SerializedName("left-top-corner-x-fraction")
        private var leftTopCornerXFraction: Float? = null

        fun getLeftTopCornerYFraction(): Float? {
            return leftTopCornerYFraction
        }

        fun setLeftTopCornerYFraction(leftTopCornerYFraction: Float?) {
            this.leftTopCornerYFraction = leftTopCornerYFraction
        }

        fun getSizeFraction(): Float? {
            return sizeFraction
        }

        fun setSizeFraction(sizeFraction: Float?) {
            this.sizeFraction = sizeFraction
        }

        fun getLeftTopCornerXFraction(): Float? {
            return leftTopCornerXFraction
        }

        fun setLeftTopCornerXFraction(leftTopCornerXFraction: Float?) {
            this.leftTopCornerXFraction = leftTopCornerXFraction
        }

    }

}
