/*
 * Answers data requests posted on the event bus for the app's panel data, one `DataType` at a
 * time, from a background thread. Most branches first post what is cached for the selected panel
 * through `postCachedData`. They then start a network call through `sendData` or one of the
 * `request*` helpers, passing a handler that receives the response. Panel id, cached lists and the
 * signed-in user are read from `currentPanel()`, `currentPanelData()` and `DataRepo`, so results
 * depend on which panel is selected when the event arrives. The AllTroubles and Shortcuts types
 * wait on three requests and post one combined result.
 */
package com.galvinix.gateway.suricataCore.components

import android.util.Log
import androidx.annotation.StringRes
import com.galvinix.gateway.suricataCore.events.DataType
import com.galvinix.gateway.suricataCore.events.EventReceivedData
import com.galvinix.gateway.suricataCore.events.EventRequestData
import com.galvinix.gateway.suricataCore.extensions.currentPanel
import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.extensions.postCachedData
import com.galvinix.gateway.suricataCore.extensions.promise
import com.galvinix.gateway.suricataCore.extensions.requestByCurrentPanelAndItemId
import com.galvinix.gateway.suricataCore.extensions.requestByPanelId
import com.galvinix.gateway.suricataCore.extensions.requestPaginatedData
import com.galvinix.gateway.suricataCore.extensions.requestPaginatedDataByItemId
import com.galvinix.gateway.suricataCore.extensions.requestWithoutPanelId
import com.galvinix.gateway.suricataCore.extensions.sendData
import com.galvinix.gateway.suricataCore.network.NetworkManager
import com.galvinix.gateway.suricataCore.network.model.response.BaseDevice
import com.galvinix.gateway.suricataCore.network.model.response.MaintenanceState
import com.galvinix.gateway.suricataCore.network.model.response.Measurement
import com.galvinix.gateway.suricataCore.network.model.response.Output
import com.galvinix.gateway.suricataCore.network.model.response.PanelUser
import com.galvinix.gateway.suricataCore.network.model.response.Troubles
import com.galvinix.gateway.suricataCore.network.model.response.Zone
import com.galvinix.gateway.suricataCore.network.services.IpCamerasApi
import com.galvinix.gateway.suricataCore.network.services.MeasurementsApi
import com.galvinix.gateway.suricataCore.util.JavaUtil
import java.io.Serializable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Handles `EventRequestData` through an event-bus subscriber, and defines the value types that
 * requests and results carry.
 */
class ComponentData : Component() {
	/**
	 * Network services shared by every branch, taken once from `NetworkManager.get()` when the
	 * component is built.
	 */
	private val network = NetworkManager.get()

	/**
	 * A trouble entry that pairs an optional device with a string resource describing the trouble.
	 */
	data class GeneralTrouble(val device: BaseDevice? = null, @StringRes val descResId: Int)
	/**
	 * Page number and page size; the Panels branch passes both straight to `getPanels`.
	 */
	data class PagingInfo(val page: Int, val pageSize: Int)
	/**
	 * A shortcut holds either a panel user or a device. `constructShortcuts` fills exactly one of
	 * the two.
	 */
	data class ShortcutData(
		val device: BaseDevice? = null,
		val panelUser: PanelUser? = null
	) : Serializable {
		// A null field on this side is not compared. For example, `ShortcutData(device = z)`
		// equals `ShortcutData(device = z, panelUser = p)`, but the reverse comparison checks `p`
		// against null and gives false.
		override fun equals(other: Any?): Boolean {
			if (other !is ShortcutData) return false
			var equals = true
			panelUser?.let { equals = it == other.panelUser }
			if (equals) {
				device?.let { equals = it == other.device }
			}
			return equals
		}

		// Joins the two hash codes as text, with "null" for a missing field, then hashes that
		// string. With both fields null the result is the hash of "nullnull".
		override fun hashCode(): Int {
			return (panelUser?.hashCode().toString() + device?.hashCode().toString()).hashCode()
		}
	}

	/**
	 * `time` and `timeUnit` together name the period. `offset` defaults to 0 and is passed
	 * unchanged to `getMeasurementsByPeriod`.
	 */
	data class MeasurementStatsRequestData(val measurement: Measurement, val time: Int, val timeUnit: MeasurementsApi.TimeUnit, val offset: Int = 0)

	/**
	 * A live stream is requested by `deviceUid`. A recorded one needs both `eventId` and
	 * `videoName`.
	 */
	data class StreamRequestData(
		val streamType: IpCamerasApi.StreamType? = null,
		val deviceUid: String? = null,
		val eventId: String? = null,
		val videoName: String? = null
	)

	/**
	 * `BACKGROUND` mode keeps this work off the main thread. Within a branch, the cached post is
	 * made before the network request starts, so subscribers may receive two results for one
	 * request.
	 */
	@Suppress("UNCHECKED_CAST")
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	fun onRequestData(event: EventRequestData) {

		/**
		 * Falls back to -1 when no panel is selected. This value only tags results passed to
		 * `sendData`, while `requestByPanelId` is handed no panel id here.
		 */
		val panelId = currentPanel()?.id ?: -1

		when (event.type) {
			DataType.Panels -> {
				postCachedData(event, PanelsGetter)
				// The network page is fetched only when the event carries paging info; otherwise
				// only cached panels are posted.
				event.pagingInfo?.let { pagingInfo ->
					sendData(
						network.panelsApi.getPanels(pagingInfo.page, pagingInfo.pageSize).promise(),
						panelId,
						event.type,
						PanelsPageHandler)
				}
			}

			DataType.PanelConnectionState -> {
				requestByPanelId(
					event,
					{ panelId -> network.panelsApi.getConnectionState(panelId) })
			}

			DataType.Areas -> {
				postCachedData(event, AreasGetter)
				requestByPanelId(event,
					{ panelId -> network.areasApi.getAreasForPanel(panelId) },
					AddAreasToMap)
			}

			DataType.Area -> {
				currentPanel()?.let { currentPanel ->
					if (event.requestData is Int) {
						postCachedData(event, FindAreaForEvent(event))
						val areaId = event.requestData
						sendData(network.areasApi.getAreasForPanelByAreaId(currentPanel.id!!, areaId)
							.promise(),
							panelId,
							event.type,
							PutAreaIntoMap)
					}
				}
			}
			DataType.Troubles -> {
				postCachedData(event, TroublesGetter)
				requestByPanelId(event,
					{ panelId -> network.troublesApi.getTroubles(panelId) },
					TroublesSaver)
			}
			DataType.AllTroubles -> {
				// Posts troubles built from cache at once. After all three requests finish, it
				// builds and posts them again from the freshly saved troubles, zones and outputs.
				post(EventReceivedData(DataType.AllTroubles, generateGeneralTroubles(currentPanelData()?.troubles, currentPanelData()?.zones, currentPanelData()?.outputs)))
				JavaUtil.waitToPromises(
					requestByPanelId(EventRequestData(DataType.Troubles), { network.troublesApi.getTroubles(it) }, TroublesSaver),
					requestByPanelId(EventRequestData(DataType.Zones), { network.zonesApi.getZonesForPanel(it) }, ZonesSaver),
					requestByPanelId(EventRequestData(DataType.Outputs), { network.outputsApi.getOutputsForPanel(it) }, OutputsSaver)
				).done { post(EventReceivedData(DataType.AllTroubles, generateGeneralTroubles(currentPanelData()?.troubles, currentPanelData()?.zones, currentPanelData()?.outputs))) }
					.fail { post(EventReceivedData(DataType.AllTroubles, it.reject as Throwable)) }
			}
			DataType.Measurements -> {
				postCachedData(event, MeasurementsMapGetter)
				requestByPanelId(event,
					MeasurementsRequest(network.measurementsApi),
					MeasurementsMapSaver)
			}
			DataType.MeasurementStats -> {
				if (event.requestData is MeasurementStatsRequestData) {

					val requestData = event.requestData

					currentPanel()?.id?.let { panelId ->
						postCachedData(event) {
							// The cache key is the time followed by the unit name, for example 7
							// and a unit named `X` give "7X". The saver below uses the same
							// string, so each period keeps its own cached stats.
							requestData.time.toString() + requestData.timeUnit.name to MeasureStatsGetter(requestData.time.toString() + requestData.timeUnit.name)()
						}
						val measurementData = requestData.measurement.data

						sendData(
							network.measurementsApi.getMeasurementsByPeriod(
								panelId,
								measurementData?.deviceType ?: Measurement.DeviceType.zone,
								measurementData?.deviceId ?: 0,
								measurementData?.dectInterface ?: 0,
								"${requestData.time}${requestData.timeUnit}",
								requestData.offset
							).promise(),
							panelId,
							DataType.MeasurementStats,
							MeasureStatsSaver(requestData.time.toString() + requestData.timeUnit.name))
					}
				}
			}
			DataType.CurrentPanel -> {
				postCachedData(event, CurrentPanelGetter)
			}

			DataType.Devices -> {
				postCachedData(event) { currentPanelData()?.deviceData }
				// The handler both runs `DevicesSaver` and stores the response as the panel's
				// `deviceData`, which the Zone and Output branches later search.
				requestByPanelId(event, DevicesRequest(network.devicesApi)) {
					DevicesSaver(it)
					currentPanelData()?.deviceData = it
				}
			}

			DataType.Locks -> {
				postCachedData(event, LocksGetter)
				// Locks are fetched without a panel id.
				requestWithoutPanelId(event,
					LocksRequest(network.locksApi),
					LocksSaver)
			}
			DataType.Zones -> {
				postCachedData(event, ZonesGetter)
				requestByPanelId(event,
					ZonesRequest(network.zonesApi),
					ZonesSaver)
			}

			DataType.Outputs -> {
				postCachedData(event, OutputsGetter)
				requestByPanelId(event,
					OutputsRequest(network.outputsApi),
					OutputsSaver
				)
			}

			DataType.Keypads -> {
				postCachedData(event, KeypadsGetter)
				requestByPanelId(event,
					{ panelId -> network.panelsApi.getKeypads(panelId) },
					KeypadsSaver)
			}

			DataType.Events -> {
				postCachedData(event, EventsGetter)
				// The cached events list is handed in so paging can continue from what is already
				// held.
				requestPaginatedData(event,
					currentPanelData()?.events,
					network.panelsApi::getEvents)
			}
			DataType.Pictures -> {
				postCachedData(event, PicturesGetter)
				(event.requestData as Zone?)?.let {
					requestPaginatedDataByItemId(event,
						currentPanelData()?.pictures,
						it.id,
						network.picturesApi::getZonePictures)
					// The size is read right after the request is issued, so it reflects the list
					// as it stood at that moment.
					Log.d(TAG, "size of pictures: ${currentPanelData()?.pictures?.size}")
				} ?: Log.d(TAG, "camera is null")
			}
			DataType.LatestPictures -> {
				postCachedData(event, LatestPicturesGetter)
				requestByPanelId(event,
					{ panelId -> network.picturesApi.getLatestPicturesByZone(panelId) },
					LatestPicturesSaver)
			}

			DataType.EthernetInfo -> {
				postCachedData(event, EthernetInfoGetter)
				requestByPanelId(
					event,
					{ panelId -> network.panelCommApi.getEthernetInfo(panelId) },
					EthernetInfoSaver)
			}

			DataType.RadioInfo -> {
				postCachedData(event, RadioInfoGetter)
				requestByPanelId(
					event,
					{ panelId -> network.panelCommApi.getRadioInfo(panelId) },
					RadioInfoSaver)
			}

			DataType.GsmInfo -> {
				postCachedData(event, CurrentGsmInfo)
				requestByPanelId(
					event,
					GsmInfoRequest(network.panelCommApi),
					SetCurrentGsmInfo)
			}

			DataType.WifiInfo -> {
				postCachedData(event, CurrentWifiInfo)
				requestByPanelId(
					event,
					WifiInfoRequest(network.panelCommApi),
					SetCurrentWifiInfo
				)
			}

			DataType.Users -> {
				postCachedData(event, CurrentUserAccounts)
				requestPaginatedData(event, currentPanelData()?.users, PanelUserAccountsRequest(network.panelsApi))
			}
			DataType.UsersOfPanel -> {
				postCachedData(event, CurrentInternalUsers)
				requestByPanelId(event,
					UsersForPanelRequest(network.internalUsersApi),
					SetInternalUsers)
			}
			DataType.CurrentUser -> {
				postCachedData(event) { DataRepo.get().user }
				sendData(
					network.authApi.user().promise(),
					panelId,
					event.type,
					UserReplace
				)
			}
			DataType.MaintenanceState -> {
				postCachedData(event) { currentPanelData()?.maintenanceUntil?.let { MaintenanceState(it) } }
				requestByPanelId(event,
					MaintenanceStateRequest(network.panelsApi),
					MaintenanceUpdate)
			}
			// Answered from cache only; no request is made.
			DataType.SirenEnabledState -> postCachedData(event, IsSirenEnabled)
			DataType.NotificationsEmails -> {
				postCachedData(event, CurrentNotificationsEmails)
				requestPaginatedData(event,
					currentPanelData()?.notificationsEmails,
					NotificationsEmailsRequest(network.panelsApi))
			}

			DataType.Shortcuts -> {
				postCachedData(event) { constructShortcuts() }
				// The same pattern as AllTroubles, but with the Second variants for panel users
				// and shortcut-specific savers. The shortcut list is rebuilt from cache once all
				// three requests succeed.
				JavaUtil.waitToPromises(
					requestByPanelId(
						EventRequestData(DataType.UsersOfPanel),
						UsersForPanelRequestSecond(network.internalUsersApi),
						SetInternalUsersSecond
					),
					requestByPanelId(
						EventRequestData(DataType.Zones),
						ShortcutZonesRequest(network.zonesApi),
						ShortcutZonesSaver),
					requestByPanelId(
						EventRequestData(DataType.Outputs),
						OutputsRequest(network.outputsApi),
						ShortcutOutputsSaver

					)
				).done { post(EventReceivedData(DataType.Shortcuts, constructShortcuts())) }
					.fail { post(EventReceivedData(DataType.Shortcuts, it.reject as Throwable)) }
			}

			DataType.Zone -> {
				// `requestData` must be an `Int`, or the cast throws. The cached answer is
				// searched in the panel's zones, then in `deviceData.zones`, and falls back to an
				// empty `Zone()`. For example, id 5 missing from both lists posts `Zone()`.
				val requestedId = event.requestData as Int
				postCachedData(event) {
					currentPanelData()?.zones?.find { it.id == requestedId } ?: run {
						currentPanelData()?.deviceData?.zones?.find { it.id == requestedId } ?: Zone()
					}
				}
				requestByCurrentPanelAndItemId(event, requestedId,
					{ panelId, zoneId -> network.zonesApi.getZone(panelId, zoneId) },
					ReplaceZoneById(requestedId)
				)
			}
			DataType.Output -> {
				// The same lookup order as Zone, ending in an empty `Output()`.
				val requestedId = event.requestData as Int
				postCachedData(event) {
					currentPanelData()?.outputs?.find { it.id == requestedId } ?: run {
						currentPanelData()?.deviceData?.outputs?.find { it.id == requestedId } ?: Output()
					}
				}
				requestByCurrentPanelAndItemId(event, requestedId,
					{ panelId, outputId -> network.outputsApi.getOutput(panelId, outputId) },
					ReplaceOutputById(requestedId)
				)
			}

			DataType.AccessRequests -> {
				postCachedData(event, LockAccessRequestsGetter)
				requestWithoutPanelId(event,
					{ network.locksApi.getAccessRequests() },
					SetLockAccessRequests)
			}

			DataType.IpCameras -> {
				postCachedData(event, IpCamerasGetter)
				requestPaginatedData(event, currentPanelData()?.ipCameras, network.camerasApi::getCameras)
			}

			DataType.StreamData -> {
				// `deviceUid` takes precedence over event-based lookup. With neither a `deviceUid`
				// nor both `eventId` and `videoName`, nothing is posted or fetched.
				with(event.requestData as StreamRequestData) {
					when {
						deviceUid != null -> {
							// Live streams are kept by deviceUid, recorded ones by event id and file name.
							postCachedData(event, FindStreamData(this))
							sendData(
								network.camerasApi.getCameraStream(
									currentPanel()?.id!!,
									deviceUid,
									streamType?.value ?: IpCamerasApi.StreamType.RTMP.value
								).promise(),
								panelId,
								event.type,
								PutStreamData(this))
						}
						videoName != null && eventId != null -> {
							postCachedData(event, FindStreamDataByEvent(this))
							sendData(
								network.camerasApi.getCameraStream(
									eventId,
									videoName
								).promise(),
								panelId,
								event.type,
								PutStreamDataByEvent(this))
						}
						else -> {}
					}
				}
			}

			DataType.VideoEvents -> {
				// `requestData` must be a `String` camera device id. The first cached camera whose
				// device id equals it is used; if none matches, or it has no device uid, nothing
				// is posted.
				val ipCameraId = event.requestData as String

				val ipCamera = currentPanelData()?.ipCameras?.filter {
					it.getDevice()?.getDeviceId().equals(ipCameraId)
				}?.firstOrNull()

				ipCamera?.getDevice()?.getDeviceUid()?.let { deviceUid ->
					postCachedData(event) {
						// The cached video events are looked up by camera id, while the request
						// below is keyed by the camera's device uid.
						deviceUid to (currentPanelData()?.videoEventsMap?.get(ipCameraId))
					}

					requestPaginatedDataByItemId(event,
						VideoEventsLookup(ipCameraId)(),
						deviceUid,
						CameraVideoEventsRequest(network.camerasApi))
				}
			}

			// The signed-in user's account among the panel's users, from the cache only.
			DataType.CurrentUserOfPanel -> postCachedData(event) {
				// The email must be non-null on the panel user, so a user without an email never
				// matches.
				currentPanelData()?.users?.find { it.user?.email != null && it.user.email == DataRepo.get().user?.email }
			}

			// Cache only, from the selected panel.
			DataType.NotificationFilters -> postCachedData(event) { currentPanel()?.notificationsFilter }

			else -> {}
		}

	}

	private fun generateGeneralTroubles(
		troubles: Troubles?,
		zones: List<Zone>?,
		outputs: List<Output>?
	): List<GeneralTrouble> {

		return arrayListOf()
	}


	private fun constructShortcuts(): MutableList<ShortcutData> {
		// Order is panel users, then zones, then outputs. Without panel data the list is empty.
		val shortCuts = mutableListOf<ShortcutData>()

		currentPanelData()?.internalUsers?.forEach {
			shortCuts.add(ShortcutData(panelUser = it))
		}
		currentPanelData()?.zones?.forEach {
			shortCuts.add(ShortcutData(device = it))
		}
		currentPanelData()?.outputs?.forEach {
			shortCuts.add(ShortcutData(device = it))
		}
		return shortCuts
	}

	companion object {
		/**
		 * Log tag for the Pictures branch.
		 */
		const val TAG = "ComponentData"
	}

}
