/*
 * String type URLs that label Core.Message envelopes, grouped in request and response pairs where
 * each response is its request's value plus ".Response". ProtobufProcessor registers its parsers
 * under the response values and matches them exactly against the type URL of each incoming
 * envelope.
 */
package ru.welvilio.bleprotocommunicator.handlers;

public class TypeUrl {
    public final static String PING = "Camera.Ping";
    public final static String PING_RESPONSE = "Camera.Ping.Response";

    public final static String CAMERA_INFO_GET = "Camera.General.Platform.GetCameraInfo";
    public final static String CAMERA_INFO_GET_RESPONSE = "Camera.General.Platform.GetCameraInfo.Response";

    public final static String TIME_SET = "Camera.General.Time.SetTime";
    public final static String TIME_SET_RESPONSE = "Camera.General.Time.SetTime.Response";

    /**
     * The Wi-Fi get and set pairs use different prefixes; since lookup is an exact string match,
     * an edited value must still equal what arrives in the envelope or the reply finds no parser.
     */
    public final static String WIFI_CONFIG_GET = "CloudCamera.GetWifiState";
    public final static String WIFI_CONFIG_GET_RESPONSE = "CloudCamera.GetWifiState.Response";

    public final static String WIFI_CONFIG_SET = "Camera.Connectivity.Wifi.Setup";
    public final static String WIFI_CONFIG_SET_RESPONSE = "Camera.Connectivity.Wifi.Setup.Response";

    public final static String CLOUD_CAMERA_SET_LOCAL_CREDENTIALS = "CloudCamera.SetLocalCredentials";
    public final static String CLOUD_CAMERA_SET_LOCAL_CREDENTIALS_RESPONSE = "CloudCamera.SetLocalCredentials.Response";

    public final static String CLOUD_CAMERA_SET_CLOUD_CREDENTIALS = "CloudCamera.SetCloudCredentials";
    public final static String CLOUD_CAMERA_SET_CLOUD_CREDENTIALS_RESPONSE = "CloudCamera.SetCloudCredentials.Response";

    public final static String CLOUD_CAMERA_GET_LOCAL_CREDENTIALS = "CloudCamera.GetLocalCredentials";
    public final static String CLOUD_CAMERA_GET_LOCAL_CREDENTIALS_RESPONSE = "CloudCamera.GetLocalCredentials.Response";

}
