/*
 * Declares Retrofit calls that create, read, list, replace, delete and toggle a panel's outputs.
 * Every call names the panel by its int id, and the single-output calls also add the output id to
 * the path.
 */
package com.galvinix.gatewaymobile.network.services;

import com.galvinix.gatewaymobile.network.model.request.ToggleOutputRequest;
import com.galvinix.gatewaymobile.network.model.response.Output;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface OutputsApi {
    /**
     * POSTs a new output to the collection path, so the server assigns the id that comes back in
     * the returned Output.
     */
    @POST("/panels/{panel_id}/outputs/")
    Call<Output> createOutput(
            @Path("panel_id") int panelId,
            @Body Output noConfigOutput);

    @GET("/panels/{panel_id}/outputs/{output_id}/")
    Call<Output> getOutput(
            @Path("panel_id") int panelId,
            @Path("output_id") int id
    );

    @PUT("/panels/{panel_id}/outputs/{output_id}/")
    Call<Output> updateOutputData(@Header("X-Crow-CP-User") String cpUser, @Path("panel_id") int panelId, @Path("output_id") int outputId, @Body Output oData);

    @GET("/panels/{panel_id}/outputs/")
    Call<List<Output>> getOutputsForPanel(
            @Path("panel_id") int panelIig
    );

    /**
     * Returns the raw ResponseBody because the delete reply is not converted into a model.
     */
    @DELETE("/panels/{panel_id}/outputs/{output_id}/")
    Call<ResponseBody> deleteOutput(
            @Path("panel_id") int panelIig,
            @Path("output_id") int outputId
    );

    /**
     * PATCH sends only the toggle request, so output fields it leaves out stay as they are.
     */
    @PATCH("/panels/{panel_id}/outputs/{output_id}/")
    Call<Output> toggleOutput(
            @Path("panel_id") int panelIig,
            @Path("output_id") int outputId,
            @Body ToggleOutputRequest toggleOutputRequest
    );
}
