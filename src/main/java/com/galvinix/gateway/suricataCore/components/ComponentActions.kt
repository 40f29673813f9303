/*
 * Handles the bus events that ask for a change on the selected panel, on its devices or in the
 * user's cloud account, always on a background thread. Each handler builds a Retrofit call, turns
 * it into a jdeferred promise and attaches done and fail callbacks that post the result events.
 * The selected panel is shared state: DataRepo holds it, Prefs keeps its id, and onPanel,
 * onPanelUser and onCamera read it when a handler runs. Start-up follows a chain:
 * EventLoadSavedPanel posts EventPanelLoaded, which posts EventSelectedPanel, which posts
 * EventUpdatePanelConnection. Handlers that send a user code turn an HTTP 403 into
 * EventWrongUserCodeSupplied instead of their own failure event.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.events.DataType
import com.galvinix.gateway.suricataCore.events.EventAcceptAssaRequest
import com.galvinix.gateway.suricataCore.events.EventAcceptAssaRequestDone
import com.galvinix.gateway.suricataCore.events.EventActionDone
import com.galvinix.gateway.suricataCore.events.EventAddLock
import com.galvinix.gateway.suricataCore.events.EventAddLockDone
import com.galvinix.gateway.suricataCore.events.EventAddNotificationsEmail
import com.galvinix.gateway.suricataCore.events.EventAddPanelUserDone
import com.galvinix.gateway.suricataCore.events.EventArmIpCamera
import com.galvinix.gateway.suricataCore.events.EventArmIpCameraDone
import com.galvinix.gateway.suricataCore.events.EventByPassFailed
import com.galvinix.gateway.suricataCore.events.EventBypassRequest
import com.galvinix.gateway.suricataCore.events.EventBypassZoneDone
import com.galvinix.gateway.suricataCore.events.EventCancelLearnAccessTag
import com.galvinix.gateway.suricataCore.events.EventCancelTakePicture
import com.galvinix.gateway.suricataCore.events.EventCreateOrUpdatePanelUser
import com.galvinix.gateway.suricataCore.events.EventDeleteAccessTag
import com.galvinix.gateway.suricataCore.events.EventDeleteAccessTagDone
import com.galvinix.gateway.suricataCore.events.EventDeleteCamera
import com.galvinix.gateway.suricataCore.events.EventDeleteCameraPicture
import com.galvinix.gateway.suricataCore.events.EventDeleteCameraPictureDone
import com.galvinix.gateway.suricataCore.events.EventDeleteIpCameraDone
import com.galvinix.gateway.suricataCore.events.EventDeleteLock
import com.galvinix.gateway.suricataCore.events.EventDeleteLockDone
import com.galvinix.gateway.suricataCore.events.EventDeleteNotificationsEmail
import com.galvinix.gateway.suricataCore.events.EventDeletePanelUser
import com.galvinix.gateway.suricataCore.events.EventDeletePanelUserDone
import com.galvinix.gateway.suricataCore.events.EventDisarmIpCamera
import com.galvinix.gateway.suricataCore.events.EventDisarmIpCameraDone
import com.galvinix.gateway.suricataCore.events.EventGetAccessTagState
import com.galvinix.gateway.suricataCore.events.EventGetAccessTagStateDone
import com.galvinix.gateway.suricataCore.events.EventGetAccessTagStateFailed
import com.galvinix.gateway.suricataCore.events.EventGetAssaAccessRequest
import com.galvinix.gateway.suricataCore.events.EventGetAssaAccessRequestDone
import com.galvinix.gateway.suricataCore.events.EventGetLatestPicturesByZone
import com.galvinix.gateway.suricataCore.events.EventGetUserRegistrationInAssaInfo
import com.galvinix.gateway.suricataCore.events.EventGetUserRegistrationInAssaInfoDone
import com.galvinix.gateway.suricataCore.events.EventGetYaleLocks
import com.galvinix.gateway.suricataCore.events.EventGetYaleLocksDone
import com.galvinix.gateway.suricataCore.events.EventLearnAccessTag
import com.galvinix.gateway.suricataCore.events.EventLoadSavedPanel
import com.galvinix.gateway.suricataCore.events.EventPanelLoaded
import com.galvinix.gateway.suricataCore.events.EventReceivedData
import com.galvinix.gateway.suricataCore.events.EventRegisterCameraDevice
import com.galvinix.gateway.suricataCore.events.EventRegisterIotDevice
import com.galvinix.gateway.suricataCore.events.EventRegisterUserInAssa
import com.galvinix.gateway.suricataCore.events.EventRegisterUserInAssaDone
import com.galvinix.gateway.suricataCore.events.EventRejectAssaRequest
import com.galvinix.gateway.suricataCore.events.EventRejectAssaRequestDone
import com.galvinix.gateway.suricataCore.events.EventRequestData
import com.galvinix.gateway.suricataCore.events.EventRequestPanicAlarm
import com.galvinix.gateway.suricataCore.events.EventRequestTakePicture
import com.galvinix.gateway.suricataCore.events.EventRequestUpdateAreaState
import com.galvinix.gateway.suricataCore.events.EventRequestUpdateAreaStateNotReady
import com.galvinix.gateway.suricataCore.events.EventResetTroubles
import com.galvinix.gateway.suricataCore.events.EventSelectedPanel
import com.galvinix.gateway.suricataCore.events.EventSendIpCameraAudio
import com.galvinix.gateway.suricataCore.events.EventSendIpCameraAudioDone
import com.galvinix.gateway.suricataCore.events.EventTakePictureDone
import com.galvinix.gateway.suricataCore.events.EventToggleOutputDone
import com.galvinix.gateway.suricataCore.events.EventToggleOutputFailed
import com.galvinix.gateway.suricataCore.events.EventToggleOutputRequest
import com.galvinix.gateway.suricataCore.events.EventUpdateCamera
import com.galvinix.gateway.suricataCore.events.EventUpdateCameraDone
import com.galvinix.gateway.suricataCore.events.EventUpdateKeypadDone
import com.galvinix.gateway.suricataCore.events.EventUpdateKeypadRequest
import com.galvinix.gateway.suricataCore.events.EventUpdateMaintenanceState
import com.galvinix.gateway.suricataCore.events.EventUpdateNotificationFilters
import com.galvinix.gateway.suricataCore.events.EventUpdateNotificationsEmail
import com.galvinix.gateway.suricataCore.events.EventUpdateOutputDone
import com.galvinix.gateway.suricataCore.events.EventUpdateOutputRequest
import com.galvinix.gateway.suricataCore.events.EventUpdatePanelConnection
import com.galvinix.gateway.suricataCore.events.EventUpdatePanelLocation
import com.galvinix.gateway.suricataCore.events.EventUpdatePanelUserDone
import com.galvinix.gateway.suricataCore.events.EventUpdateSirenEnabledState
import com.galvinix.gateway.suricataCore.events.EventUpdateUserData
import com.galvinix.gateway.suricataCore.events.EventUpdateZoneDone
import com.galvinix.gateway.suricataCore.events.EventUpdateZoneRequest
import com.galvinix.gateway.suricataCore.events.EventUpgradeIpCamera
import com.galvinix.gateway.suricataCore.events.EventUpgradeIpCameraDone
import com.galvinix.gateway.suricataCore.events.EventWrongUserCodeSupplied
import com.galvinix.gateway.suricataCore.events.EventZoomInIpCamera
import com.galvinix.gateway.suricataCore.events.EventZoomInIpCameraDone
import com.galvinix.gateway.suricataCore.events.EventZoomOutIpCamera
import com.galvinix.gateway.suricataCore.events.EventZoomOutIpCameraDone
import com.galvinix.gateway.suricataCore.extensions.currentPanel
import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.extensions.promise
import com.galvinix.gateway.suricataCore.extensions.requestByPanelId
import com.galvinix.gateway.suricataCore.extensions.sendData
import com.galvinix.gateway.suricataCore.extensions.sendDataWithoutPanelId
import com.galvinix.gateway.suricataCore.network.NetworkManager
import com.galvinix.gateway.suricataCore.network.model.request.AcceptAccessRequest
import com.galvinix.gateway.suricataCore.network.model.request.AreaStateRequest
import com.galvinix.gateway.suricataCore.network.model.request.BypassRequest
import com.galvinix.gateway.suricataCore.network.model.request.LocaleRequest
import com.galvinix.gateway.suricataCore.network.model.request.LongLat
import com.galvinix.gateway.suricataCore.network.model.request.PanicRequestBody
import com.galvinix.gateway.suricataCore.network.model.request.RegisterCameraRequest
import com.galvinix.gateway.suricataCore.network.model.request.SerialNumber
import com.galvinix.gateway.suricataCore.network.model.request.ToggleOutputRequest
import com.galvinix.gateway.suricataCore.network.model.response.IotDevice
import com.galvinix.gateway.suricataCore.network.model.response.Panel
import com.galvinix.gateway.suricataCore.persistence.Prefs
import com.google.gson.JsonObject
import java.io.File
import java.net.HttpURLConnection
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jdeferred.Promise
import org.jdeferred.impl.DeferredObject
import retrofit2.Call
import retrofit2.HttpException

/**
 * Carries out the user's actions on the selected panel and the cloud: each handler calls the REST
 * API and posts the Done (or Failed) event its screen waits for. Where an action changes data that
 * ComponentData serves, the answer is also cached and posted as EventReceivedData.
 */
class ComponentActions : Component() {
    /**
     * Read once when the component is built, so every handler below uses the APIs this call
     * returned.
     */
    private val network = NetworkManager.get()

    //region panel
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventSelectedPanel) {
        // Must be read before the repo is updated, because afterwards currentPanel() already
        // returns the new panel and the old id would be lost.
        val previousPanelId = currentPanel()?.id
        // May be null, which clears the selection.
        DataRepo.get().currentPanel = event.panel
        // A null panel is saved as -1.
        Prefs.Int.SELECTED_PANEL_ID.set(event.panel?.id ?: -1)
        // The panel left behind is disconnected; its answer belongs to no selected panel.
        if (previousPanelId != null && previousPanelId != event.panel?.id) {
            // No done or fail is attached, so the outcome of disconnecting the old panel reaches
            // no screen.
            DisconnectPanel(network.panelsApi)(previousPanelId).promise()
        }
        // The handler for EventUpdatePanelConnection further down turns this into the connect
        // request for the new panel.
        if (event.panel != null) post(EventUpdatePanelConnection())
    }

    /**
     * Restores the saved selection. Every path ends in exactly one EventPanelLoaded, so whoever
     * waits for it always gets an answer.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventLoadSavedPanel) {
        // With no saved id there is nothing to fetch, so the answer is false at once.
        if (!Prefs.Int.SELECTED_PANEL_ID.isInitialized()) {
            post(EventPanelLoaded(false))
            return
        }
        // The panel is fetched from the server by its saved id, and on success it becomes the
        // repo's current panel.
        network.panelsApi.getPanelById(Prefs.Int.SELECTED_PANEL_ID.get())!!.promise()
            .done { panel ->
                DataRepo.get().currentPanel = panel
                // Success means the body was not null.
                post(EventPanelLoaded(panel != null))
            }.fail { post(EventPanelLoaded(false)) }
    }

    /**
     * Closes the start-up chain. For example, with saved id 7 the load sets panel 7 as current;
     * EventSelectedPanel then reads 7 as the previous id and 7 as the new one, so nothing is
     * disconnected and only the connection request follows.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventPanelLoaded) {
        // A loaded panel becomes the selected one, so everything that follows the selection
        // (connection, voice baseline) starts over with it.
        if (event.success) post(EventSelectedPanel(currentPanel()))
    }

    /**
     * requestByPanelId receives the data type, wrapped in an EventRequestData, and the builder
     * PanelConnectRequest, and it supplies the panel id itself.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventUpdatePanelConnection) {
        requestByPanelId(EventRequestData(DataType.PanelConnectionState), PanelConnectRequest(network.panelsApi))
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventUpdateMaintenanceState) {
        // One data type covers both directions: event.isOpen chooses the open or close endpoint,
        // and SetMaintenanceUntil is passed as the third argument for the answer.
        requestByPanelId(EventRequestData(DataType.MaintenanceState),
            if (event.isOpen) OpenMaintenance(network.panelsApi) else CloseMaintenance(network.panelsApi),
            SetMaintenanceUntil)
    }

    /**
     * A local setting: nothing is sent to the server.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventUpdateSirenEnabledState) {
        Prefs.Bool.IS_SIREN_ENABLED.set(event.sirenEnabled)
        // Sticky, so a screen that subscribes later still receives the latest state.
        postSticky(EventReceivedData(DataType.SirenEnabledState, IsSirenEnabled()))
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventUpdateUserData) {
        // The user belongs to the account rather than to a panel, so the answer goes out as
        // DataType.CurrentUser without a panel id.
        network.authApi.updateUser(event.user).promise().sendDataWithoutPanelId(DataType.CurrentUser, UserUpdate)
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventResetTroubles) {
        // Two steps: the reset call first, and only on success a fresh troubles request, so the
        // troubles data that follows is read after the reset.
        onPanel { network.troublesApi.resetTroubles(it) }.done {
            // On failure the throwable is posted as Troubles data, so the troubles screen gets the
            // error through the same channel as the data.
            requestByPanelId(EventRequestData(DataType.Troubles), TroublesRequestAgain(network.troublesApi), TroublesSaverAgain)
        }.fail { post(EventReceivedData(DataType.Troubles, it)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventRequestPanicAlarm) {
        val point = LongLat(Prefs.Str.LAST_LOCATION_LONG.get().toDouble(), Prefs.Str.LAST_LOCATION_LAT.get().toDouble())
        // EventActionDone carries the original event so a listener can tell which action finished.
        // On failure the result slot is null and the error comes third.
        onPanel { network.panelsApi.panic(it, PanicRequestBody(point)) }
            .done { post(EventActionDone(event, it)) }
            .fail { post(EventActionDone(event, null, it)) }
    }

    /**
     * The phone's last known location is kept for a panic alarm and given to the selected panel.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventUpdatePanelLocation) {
        // An event without a location changes nothing and posts nothing.
        val location = event.location ?: return
        // The coordinates are kept even if the panel update below fails, so a later panic alarm
        // still has them.
        Prefs.Str.LAST_LOCATION_LAT.set(location.latitude.toString())
        Prefs.Str.LAST_LOCATION_LONG.set(location.longitude.toString())
        Prefs.Str.LAST_LOCATION_PROVIDER.set(location.provider ?: "")
        // A fresh Panel is used as the body. Only these three fields are set, and every other
        // field keeps Panel's defaults.
        val body = Panel().apply {
            latitude = location.latitude
            longitude = location.longitude
            // Always sent, so it carries the value the panel has.
            receivePictures = currentPanel()?.receivePictures ?: false
        }
        // The call goes through onPanelUser, so updatePanelById receives the panel's panelUser
        // value, not its id.
        onPanelUser { network.panelsApi.updatePanelById(it, body) }
            .done { post(EventActionDone(event, it)) }
            .fail { post(EventActionDone(event, null, it)) }
    }

    /**
     * The panel refuses to arm or stay an area that is not ready unless forced (406): the screen
     * then hears EventRequestUpdateAreaStateNotReady and may ask again with force.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventRequestUpdateAreaState) {
        // The answer goes through PutAreaIntoMap under DataType.Area. The fail handler below is
        // added on top of whatever requestByPanelId itself does with the failure.
        requestByPanelId(EventRequestData(DataType.Area),
            { panelId -> network.areasApi.setAreaState(panelId, event.areaId, AreaStateRequest(event.newState, event.force)) },
            PutAreaIntoMap)
            .fail {
                // Only HTTP 406 is matched. Any other failure, including errors that are not HTTP
                // errors, adds nothing here.
                if ((it as? HttpException)?.code() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                    // It carries the original event, so its area id and state can be sent again.
                    post(EventRequestUpdateAreaStateNotReady(event))
                }
            }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventUpdateNotificationFilters) {
        // Captured before the call, so the answer updates this object even if another panel is
        // selected before the answer arrives.
        val panel = currentPanel()
        // Like the location update, this goes through onPanelUser.
        onPanelUser { network.panelsApi.updatePanelById(it, event.body) }
            .done {
                // Only these two fields are copied from the answer; the rest of the cached panel
                // stays as it was.
                panel?.receivePictures = it.receivePictures
                panel?.notificationsFilter = it.notificationsFilter
                // The success event is sticky. A failure is posted under the same type, but not
                // sticky.
                postSticky(EventReceivedData(DataType.CurrentPanel, panel))
            }.fail { post(EventReceivedData(DataType.CurrentPanel, it)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventAddNotificationsEmail) {
        // The email is added through the selected panel's id, and success and failure both come
        // back as EventActionDone.
        onPanel { network.panelsApi.addNotificationsEmail(it, event.email)!! }
            .done { post(EventActionDone(event, it)) }
            .fail { post(EventActionDone(event, null, it)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventUpdateNotificationsEmail) {
        // An email without an id is sent with 0 as its id.
        onPanel { network.panelsApi.updateNotificationsEmail(it, event.email.id ?: 0, event.email) }
            .done { post(EventActionDone(event, it)) }
            .fail { post(EventActionDone(event, null, it)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventDeleteNotificationsEmail) {
        // Only the id is sent, and the screen matches the result through the original event in
        // EventActionDone.
        onPanel { network.panelsApi.deleteNotificationsEmail(it, event.emailId) }
            .done { post(EventActionDone(event, it)) }
            .fail { post(EventActionDone(event, null, it)) }
    }
    //endregion

    //region panel users, sent with the user code the panel checks
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventCreateOrUpdatePanelUser) {
        // A null id means the user is new and is created; otherwise that id is updated.
        val userId = event.user.id
        if (userId == null) {
            // The user code goes before the panel id. If the answer has no body, the user that was
            // sent is reported instead.
            onPanel { network.internalUsersApi.createUserOfPanel(event.userCode, it, event.user) }
                .done { post(EventAddPanelUserDone(it ?: event.user)) }
                .fail { postUnlessWrongCode(it, EventAddPanelUserDone(event.user, it)) }
        } else {
            // Update path: the same fallback to the sent user applies when the body is null.
            onPanel { network.internalUsersApi.updateUserOfPanel(event.userCode, it, userId, event.user) }
                .done { post(EventUpdatePanelUserDone(it ?: event.user)) }
                .fail { postUnlessWrongCode(it, EventUpdatePanelUserDone(event.user, it)) }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventDeletePanelUser) {
        // Without a user nothing is sent and nothing is posted.
        val user = event.user ?: return
        // A user without an id is sent as 0.
        onPanel { network.internalUsersApi.deleteUserOfPanel(event.userCode, it, user.id ?: 0) }
            .done { post(EventDeletePanelUserDone(user)) }
            .fail { postUnlessWrongCode(it, EventDeletePanelUserDone(user, it)) }
    }

    /**
     * This handler and the EventGetAccessTagState handler post the same Done and Failed pair,
     * keyed by userId. A null isLearned counts as false.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventLearnAccessTag) {
        // Learning runs on the panel; its first state starts the screen asking for the next ones
        // with EventGetAccessTagState.
        onPanel { network.internalUsersApi.learnUserAccessTag(event.userCode, it, event.userId) }
            .done { post(EventGetAccessTagStateDone(event.userId, it?.accessTagState, it?.isLearned == true)) }
            .fail { postUnlessWrongCode(it, EventGetAccessTagStateFailed(event.userId)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventGetAccessTagState) {
        // The polling step sends no user code, so a 403 here posts Failed like any other error.
        onPanel { network.internalUsersApi.getAccessTagLearnState(it) }
            .done { post(EventGetAccessTagStateDone(event.userId, it?.accessTagState, it?.isLearned == true)) }
            .fail { post(EventGetAccessTagStateFailed(event.userId)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventDeleteAccessTag) {
        // On success the Done event carries the tag state from the answer. On failure it carries
        // null and the error, unless the error is a wrong code.
        onPanel { network.internalUsersApi.deleteUserAccessTag(event.userCode, it, event.userId) }
            .done { post(EventDeleteAccessTagDone(it?.accessTagState)) }
            .fail { postUnlessWrongCode(it, EventDeleteAccessTagDone(null, it)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventCancelLearnAccessTag) {
        // No done or fail is attached, so the screen hears nothing back.
        onPanel { network.internalUsersApi.cancelLearningAccessTag(it, event.userId) }
    }
    //endregion

    //region devices
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventBypassRequest) {
        // The request asks for the opposite of the zone's current bypass flag: a zone that is
        // bypassed is sent false.
        onPanel { network.zonesApi.bypassZone(it, event.zone.id, BypassRequest(!event.zone.bypass)) }
            .done { zone ->
                ReplaceZoneById(zone.id)(zone)
                // ReplaceZoneById runs before the Done event is posted.
                post(EventBypassZoneDone(zone))
            }.fail { post(EventByPassFailed(event.zone)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventToggleOutputRequest) {
        // As with bypass, the output is sent the opposite of its current state.
        onPanel { network.outputsApi.toggleOutput(it, event.output.id, ToggleOutputRequest(!event.output.state)) }
            .done { output ->
                ReplaceOutputById(output.id)(output)
                // ReplaceOutputById runs before the Done event is posted.
                post(EventToggleOutputDone(output))
            }.fail { post(EventToggleOutputFailed(event.output)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventUpdateOutputRequest) {
        // event.userId goes before the panel id. On success the cache is updated before the Done
        // event.
        onPanel { network.outputsApi.updateOutputData(event.userId, it, event.output.id, event.output) }
            .done { output ->
                ReplaceOutputById(output.id)(output)
                post(EventUpdateOutputDone(output))
            }.fail { postUnlessWrongCode(it, EventUpdateOutputDone(event.output, it)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventUpdateZoneRequest) {
        // Same pattern as outputs: the server's zone replaces the cached one before the Done
        // event.
        onPanel { network.zonesApi.updateZoneData(event.userId, it, event.zone.id, event.zone) }
            .done { zone ->
                ReplaceZoneById(zone.id)(zone)
                post(EventUpdateZoneDone(zone))
            }.fail { postUnlessWrongCode(it, EventUpdateZoneDone(event.zone, it)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventUpdateKeypadRequest) {
        // Unlike zones and outputs, no cached keypad is replaced; only the Done event goes out.
        onPanel { network.keypadsApi.updateKeypadData(event.userId, it, event.keypad.id, event.keypad) }
            .done { post(EventUpdateKeypadDone(it)) }
            .fail { postUnlessWrongCode(it, EventUpdateKeypadDone(event.keypad, it)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventRequestTakePicture) {
        // Without a selected camera nothing is sent and nothing is posted.
        val camera = event.selectedCamera ?: return
        // An empty JSON object is sent as the body. Both outcomes carry the camera so the screen
        // can match the answer to it.
        onPanel { network.picturesApi.takePicture(it, camera.id, JsonObject()) }
            .done { post(EventTakePictureDone(camera, it)) }
            .fail { post(EventTakePictureDone(camera, null, it)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventCancelTakePicture) {
        // No done or fail is attached, so the screen hears nothing back.
        onPanel { network.picturesApi.cancelTakePicture(it, event.zoneId) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventDeleteCameraPicture) {
        // Both outcomes carry the picture id, so a listener can match the answer to the picture.
        onPanel { network.picturesApi.deletePictureById(it, event.pictureId) }
            .done { post(EventDeleteCameraPictureDone(event.pictureId)) }
            .fail { post(EventDeleteCameraPictureDone(event.pictureId, it)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventGetLatestPicturesByZone) {
        // The event's own fields are not read; requestByPanelId supplies the selected panel id to
        // LatestPicturesRequest.
        requestByPanelId(EventRequestData(DataType.LatestPictures),
            LatestPicturesRequest(network.picturesApi),
            LatestPicturesSaver)
    }
    //endregion

    //region locks and access requests
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventGetUserRegistrationInAssaInfo) {
        // Account-level call without a panel id. A failure posts Done with null, so null is how
        // listeners see a failure.
        network.locksApi.getUserRegistrationInAssaInfo().promise()
            .done { post(EventGetUserRegistrationInAssaInfoDone(it)) }
            .fail { post(EventGetUserRegistrationInAssaInfoDone(null)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventRegisterUserInAssa) {
        // The same null-means-failure rule applies; the locale from the event goes in the body.
        network.locksApi.registerUserInAssa(LocaleRequest(event.locale)).promise()
            .done { post(EventRegisterUserInAssaDone(it)) }
            .fail { post(EventRegisterUserInAssaDone(null)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventGetYaleLocks) {
        // LocksRequest is built and invoked at once, without a panel id.
        LocksRequest(network.locksApi)().promise()
            .done {
                // The whole answer goes to LocksSaver before the Done event is posted.
                LocksSaver(it)
                // Sticky in both outcomes, so a locks screen that subscribes late still gets the
                // last answer or the null that marks a failure.
                postSticky(EventGetYaleLocksDone(it.result))
            }.fail { postSticky(EventGetYaleLocksDone(null)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventAddLock) {
        // A null mac is sent as an empty string. Success echoes event.mac, and failure posts null.
        network.locksApi.addYaleLockToAssa(event.mac ?: "", SerialNumber(event.serial)).promise()
            .done { post(EventAddLockDone(event.mac)) }
            .fail { post(EventAddLockDone(null)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventDeleteLock) {
        // Success echoes the lock id and failure posts null.
        network.locksApi.deleteYaleLockById(event.lockId).promise()
            .done { post(EventDeleteLockDone(event.lockId)) }
            .fail { post(EventDeleteLockDone(null)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventGetAssaAccessRequest) {
        // The Done event holds only the answer's result; a failure or a missing body both give
        // null.
        network.locksApi.getAccessRequest(event.accessRequestId).promise()
            .done { post(EventGetAssaAccessRequestDone(it?.result)) }
            .fail { post(EventGetAssaAccessRequestDone(null)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventAcceptAssaRequest) {
        // Sticky. Success carries the chosen lock id and failure carries null.
        network.locksApi.acceptAccessRequest(event.accessRequestId, AcceptAccessRequest(event.lockId)).promise()
            .done { postSticky(EventAcceptAssaRequestDone(event.lockId)) }
            .fail { postSticky(EventAcceptAssaRequestDone(null)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventRejectAssaRequest) {
        // Sticky. Success carries the request id and failure carries null.
        network.locksApi.rejectAccessRequest(event.accessRequestId).promise()
            .done { postSticky(EventRejectAssaRequestDone(event.accessRequestId)) }
            .fail { postSticky(EventRejectAssaRequestDone(null)) }
    }
    //endregion

    //region IP cameras and smart devices
    /**
     * A camera already in the cloud is only renamed, and the Done event then carries no data; a
     * new one is registered and the Done event carries its cloud credentials.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventRegisterCameraDevice) {
        val request = RegisterCameraRequest(event.serialNumber, event.name)
        // The existence check decides the path. Any failure of isCameraExist, not only a not-found
        // answer, leads to registration.
        onPanel { network.camerasApi.isCameraExist(it, event.serialNumber) }
            .done {
                onPanel { network.camerasApi.updateCamera(it, event.serialNumber, request) }
                    .done { post(EventActionDone(event, null)) }
                    .fail { post(EventActionDone(event, null, it)) }
            }.fail {
                // Registration path: the result is the answer from registerCamera.
                onPanel { network.camerasApi.registerCamera(it, request) }
                    .done { post(EventActionDone(event, it)) }
                    .fail { post(EventActionDone(event, null, it)) }
            }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventUpdateCamera) {
        // May be null; then an empty string goes in the path and null in the body.
        val deviceId = event.camera.getDevice()?.getDeviceId()
        onPanel { network.camerasApi.updateCamera(it, deviceId ?: "", RegisterCameraRequest(deviceId, event.name)) }
            .done { post(EventUpdateCameraDone()) }
            .fail { post(EventUpdateCameraDone(it)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventSendIpCameraAudio) {
        // asRequestBody does not read the file here; it reads it when the request body is written,
        // so the file must still exist when the call runs.
        val file = File(event.fileName)
        val part = MultipartBody.Part.createFormData("audio", file.name, file.asRequestBody("audio/*".toMediaType()))
        // onCamera rejects before anything is sent if the device has no uid.
        onCamera(event.camera.getDevice()?.getDeviceUid()) { panelId, uid -> network.camerasApi.sendIpCameraAudio(panelId, uid, part) }
            .done { post(EventSendIpCameraAudioDone()) }
            .fail { post(EventSendIpCameraAudioDone(it)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventZoomInIpCamera) {
        // The uid comes straight from the event, and the zoom parameters go in the body.
        onCamera(event.uid) { panelId, uid -> network.camerasApi.zoomInIpCamera(panelId, uid, event.zoomVideoRequest) }
            .done { post(EventZoomInIpCameraDone()) }
            .fail { post(EventZoomInIpCameraDone(it)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventZoomOutIpCamera) {
        // The uid comes straight from the event, and no body is sent.
        onCamera(event.uid) { panelId, uid -> network.camerasApi.zoomOutIpCamera(panelId, uid) }
            .done { post(EventZoomOutIpCameraDone()) }
            .fail { post(EventZoomOutIpCameraDone(it)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventDeleteCamera) {
        // This handler and the arm, disarm and upgrade handlers below share one shape: the uid
        // comes from the camera's device, and the Done event is empty on success or holds the
        // error.
        onCamera(event.camera.getDevice()?.getDeviceUid()) { panelId, uid -> network.camerasApi.deleteCamera(panelId, uid) }
            .done { post(EventDeleteIpCameraDone()) }
            .fail { post(EventDeleteIpCameraDone(it)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventArmIpCamera) {
        onCamera(event.camera.getDevice()?.getDeviceUid()) { panelId, uid -> network.camerasApi.armIpCamera(panelId, uid) }
            .done { post(EventArmIpCameraDone()) }
            .fail { post(EventArmIpCameraDone(it)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventDisarmIpCamera) {
        onCamera(event.camera.getDevice()?.getDeviceUid()) { panelId, uid -> network.camerasApi.disarmIpCamera(panelId, uid) }
            .done { post(EventDisarmIpCameraDone()) }
            .fail { post(EventDisarmIpCameraDone(it)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventUpgradeIpCamera) {
        onCamera(event.camera.getDevice()?.getDeviceUid()) { panelId, uid -> network.camerasApi.upgradeIpCamera(panelId, uid) }
            .done { post(EventUpgradeIpCameraDone()) }
            .fail { post(EventUpgradeIpCameraDone(it)) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventRegisterIotDevice) {
        // The panel id comes from the event, not from the selected panel, so this call does not go
        // through onPanel and works without a selection.
        network.iotApi.registerIotDevice(event.panelId, IotDevice(event.name, event.type, event.mac, event.uid)).promise()
            .done { post(EventActionDone(event, it)) }
            .fail { post(EventActionDone(event, null, it)) }
    }
    //endregion

    /**
     * Runs the request for the selected panel; without one the promise is rejected.
     */
    private fun <T> onPanel(request: (Int) -> Call<T>): Promise<T, Throwable, Void?> =
        currentPanel()?.id?.let { request(it).promise() } ?: rejected("No panel selected")

    /**
     * Like onPanel, but the value given to the request is the selected panel's panelUser. A
     * missing panel or a null panelUser rejects with the same message.
     */
    private fun <T> onPanelUser(request: (Int) -> Call<T>): Promise<T, Throwable, Void?> =
        currentPanel()?.panelUser?.let { request(it).promise() } ?: rejected("No panel selected")

    /**
     * A null uid rejects without a network call. Otherwise onPanel supplies the panel id, so a
     * missing panel also rejects.
     */
    private fun <T> onCamera(uid: String?, request: (Int, String) -> Call<T>): Promise<T, Throwable, Void?> =
        if (uid == null) rejected("Camera without uid") else onPanel { request(it, uid) }

    /**
     * Returns a promise that is already rejected, so callers attach done and fail the same way as
     * for a real request. Their done callbacks never run, and jdeferred runs fail callbacks as
     * soon as they are attached.
     */
    private fun <T> rejected(reason: String): Promise<T, Throwable, Void?> =
        DeferredObject<T, Throwable, Void?>().reject(IllegalStateException(reason)).promise()

    /**
     * The panel answers 403 to a change sent with a wrong user code.
     */
    private fun postUnlessWrongCode(error: Throwable, failure: Any) {
        // For example, a 403 posts EventWrongUserCodeSupplied in place of the failure event, while
        // a 500 or a network error posts the failure. Errors that are not HTTP errors never count
        // as a wrong code.
        post(if ((error as? HttpException)?.code() == HttpURLConnection.HTTP_FORBIDDEN) EventWrongUserCodeSupplied() else failure)
    }

    companion object {
        const val TAG = "ComponentActions"
    }
}
