/*
 * Names 42 kinds of data as plain enum constants with no fields or methods. Each constant's
 * ordinal follows declaration order, so inserting or reordering entries shifts the ordinal of
 * every constant after it.
 */
package com.galvinix.gateway.suricataCore.events

enum class DataType {

    LoginCreds,
    Panels,
    PanelConnectionState,
    Areas,
    Troubles,
    Measurements,
    CurrentPanel,
    Devices,
    Zones,
    Zone,
    Area,
    Events,
    Pictures,
    LatestPictures,
    Outputs,
    Output,
    Locks,
    Keypads,
    AllTroubles,
    RadioInfo,
    EthernetInfo,
    GsmInfo,
    WifiInfo,
    Users,
    UsersOfPanel,
    CurrentUser,
    CurrentUserOfPanel,
    NotificationFilters,
    NotificationsEmails,
    MaintenanceState,
    SirenEnabledState,
    MeasurementStats,
    Shortcuts,
    IpCameras,
    IpCamera,
    StreamData,
    BleIpCameras,
    VideoEvents,
    WifiNetworks,
    IThinkDeviceInfo,
    IThinkDeviceVisibleWifiList,
    AccessRequests
}
