/*
 * Declares Retrofit calls for a panel's user records and for linking access tags to those users.
 * Creating, updating and deleting a user, and learning or deleting a tag, send the caller's user
 * id in a request header; the reads and cancelLearningAccessTag do not. Tag learning uses three
 * verbs on the learn_access_tag path: POST, DELETE, and a separate GET of the panel's learn_state.
 */
package com.galvinix.gateway.suricataCore.network.services

import com.galvinix.gateway.suricataCore.network.model.response.LearnAccessTagResponse
import com.galvinix.gateway.suricataCore.network.model.response.PanelUser
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface InternalUsersApi {

    @POST("/panels/{panel_id}/users/")
    fun createUserOfPanel(
        @Header("X-Crow-CP-User") userId: String,
        @Path("panel_id") panelId: Int,
        @retrofit2.http.Body pu: PanelUser
    ): Call<PanelUser>

    @GET("/panels/{panel_id}/users/")
    fun getUsersForPanel(
        @Path("panel_id") panelId: Int
    ): Call<List<PanelUser>>

    /**
     * The learn state is read per panel, not per user, so the path carries no user id.
     */
    @GET("/panels/{panel_id}/access_tags/learn_state/")
    fun getAccessTagLearnState(
        @Path("panel_id") panelId: Int
    ): Call<LearnAccessTagResponse>

    @DELETE("/panels/{panel_id}/users/{user_id}/")
    fun deleteUserOfPanel(
        @Header("X-Crow-CP-User") userId: String,
        @Path("panel_id") panelId: Int,
        @Path("user_id") userPathId: Int
    ): Call<PanelUser>

    @PUT("/panels/{panel_id}/users/{user_id}/")
    fun updateUserOfPanel(
        @Header("X-Crow-CP-User") userId: String,
        @Path("panel_id") panelId: Int,
        @Path("user_id") userPathId: Int,
        @retrofit2.http.Body pu: PanelUser
    ): Call<PanelUser>

    @GET("/panels/{panel_id}/users/{user_id}/")
    fun getUserOfPanel(
        @Path("panel_id") panelId: Int,
        @Path("user_id") userPathId: Int
    ): Call<PanelUser>

    @DELETE("/panels/{panel_id}/users/{user_id}/learn_access_tag/")
    fun deleteUserAccessTag(
        @Header("X-Crow-CP-User") userId: String,
        @Path("panel_id") panelId: Int,
        @Path("user_id") userPathId: Int
    ): Call<LearnAccessTagResponse>

    /**
     * Same DELETE path as deleteUserAccessTag; the only difference is that no user header is sent.
     */
    @DELETE("/panels/{panel_id}/users/{user_id}/learn_access_tag/")
    fun cancelLearningAccessTag(
        @Path("panel_id") panelId: Int,
        @Path("user_id") userPathId: Int
    ): Call<LearnAccessTagResponse>

    @POST("/panels/{panel_id}/users/{user_id}/learn_access_tag/")
    fun learnUserAccessTag(
        @Header("X-Crow-CP-User") userId: String,
        @Path("panel_id") panelId: Int,
        @Path("user_id") userPathId: Int
    ): Call<LearnAccessTagResponse>
}
