/*
 * Declares Retrofit calls that read and write a panel's Ethernet, Wi-Fi and GSM module settings
 * and read those modules' status. Each module has a config path under the panel that supports GET
 * and PUT, plus a read-only info path; radio has only an info path. A caller can GET a config,
 * change it, then PUT it back to the same path.
 */
package com.galvinix.gatewaymobile.network.services;

import com.galvinix.gatewaymobile.network.model.response.EthernetConfig;
import com.galvinix.gatewaymobile.network.model.response.EthernetInfo;
import com.galvinix.gateway.suricataCore.network.model.response.GsmConfig;
import com.galvinix.gatewaymobile.network.model.response.GsmInfo;
import com.galvinix.gatewaymobile.network.model.response.RadioInfo;
import com.galvinix.gateway.suricataCore.network.model.response.WifiConfig;
import com.galvinix.gatewaymobile.network.model.response.WifiInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface PanelCommApi {

    /**
     * Config and info share a module prefix but return different models: config holds the settings
     * that can be written, while info holds status that is only read.
     */
    @GET("/panels/{panel_id}/module/ethernet/config/")
    Call<EthernetConfig> getEthernetConfig(
            @Path("panel_id") int panelId
    );

    @GET("/panels/{panel_id}/module/ethernet/info/")
    Call<EthernetInfo> getEthernetInfo(
        @Path("panel_id") int panelId
    );

    @GET("/panels/{panel_id}/module/radio/info/")
    Call<RadioInfo> getRadioInfo(
        @Path("panel_id") int panelId
    );

    @GET("/panels/{panel_id}/module/wifi/config/")
    Call<WifiConfig> getWifiConfig(
            @Path("panel_id") int panelId
    );

    @GET("/panels/{panel_id}/module/wifi/info/")
    Call<WifiInfo> getWifiInfo(
        @Path("panel_id") int panelId
    );

    @GET("/panels/{panel_id}/module/gsm/config/")
    Call<GsmConfig> getGsmConfig(
            @Path("panel_id") int panelId
    );

    @GET("/panels/{panel_id}/module/gsm/info/")
    Call<GsmInfo> getGsmInfo(
            @Path("panel_id") int panelId
    );

    /**
     * PUT replaces the Ethernet config with the body and returns the config as the server then
     * holds it.
     */
    @PUT("/panels/{panel_id}/module/ethernet/config/")
    Call<EthernetConfig> setEthernetConfig(
            @Path("panel_id") int panelId,
            @Body EthernetConfig body
    );

    @PUT("/panels/{panel_id}/module/wifi/config/")
    Call<WifiConfig> setWifiConfig(
            @Path("panel_id") int panelId,
            @Body WifiConfig body
    );

    @PUT("/panels/{panel_id}/module/gsm/config/")
    Call<GsmConfig> setGsmConfig(
            @Path("panel_id") int panelId,
            @Body GsmConfig body
    );
}
