/*
 * Declares the Retrofit endpoints for a panel's communication modules. Ethernet, wifi and gsm each
 * have a read-only info resource and a config resource that is read with GET and replaced with
 * PUT, the PUT answering with the stored config; radio has only info. Retrofit generates the
 * implementation. Each method returns an unexecuted Call, so nothing is sent until the caller runs
 * execute or enqueue, and a Call can run only once.
 */
package com.galvinix.gateway.suricataCore.network.services

import com.galvinix.gateway.suricataCore.network.model.response.EthernetConfig
import com.galvinix.gateway.suricataCore.network.model.response.EthernetInfo
import com.galvinix.gateway.suricataCore.network.model.response.GsmConfig
import com.galvinix.gateway.suricataCore.network.model.response.GsmInfo
import com.galvinix.gateway.suricataCore.network.model.response.RadioInfo
import com.galvinix.gateway.suricataCore.network.model.response.WifiConfig
import com.galvinix.gateway.suricataCore.network.model.response.WifiInfo
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Every path starts with a slash, so Retrofit resolves it against the host of the base URL and
 * drops any path the base URL carries. panel_id is the only path variable here.
 */
interface PanelCommApi {

    @GET("/panels/{panel_id}/module/ethernet/info/")
    fun getEthernetInfo(@Path("panel_id") panelId: Int): Call<EthernetInfo>

    @GET("/panels/{panel_id}/module/ethernet/config/")
    fun getEthernetConfig(@Path("panel_id") panelId: Int): Call<EthernetConfig>

    @PUT("/panels/{panel_id}/module/ethernet/config/")
    fun setEthernetConfig(@Path("panel_id") panelId: Int, @Body ethernetConfig: EthernetConfig): Call<EthernetConfig>

    @GET("/panels/{panel_id}/module/wifi/info/")
    fun getWifiInfo(@Path("panel_id") panelId: Int): Call<WifiInfo>

    @GET("/panels/{panel_id}/module/wifi/config/")
    fun getWifiConfig(@Path("panel_id") panelId: Int): Call<WifiConfig>

    @PUT("/panels/{panel_id}/module/wifi/config/")
    fun setWifiConfig(@Path("panel_id") panelId: Int, @Body wifiConfig: WifiConfig): Call<WifiConfig>

    @GET("/panels/{panel_id}/module/gsm/info/")
    fun getGsmInfo(@Path("panel_id") panelId: Int): Call<GsmInfo>

    @GET("/panels/{panel_id}/module/gsm/config/")
    fun getGsmConfig(@Path("panel_id") panelId: Int): Call<GsmConfig>

    @PUT("/panels/{panel_id}/module/gsm/config/")
    fun setGsmConfig(@Path("panel_id") panelId: Int, @Body gsmConfig: GsmConfig): Call<GsmConfig>

    @GET("/panels/{panel_id}/module/radio/info/")
    fun getRadioInfo(@Path("panel_id") panelId: Int): Call<RadioInfo>
}
