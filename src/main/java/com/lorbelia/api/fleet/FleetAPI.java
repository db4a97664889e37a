/*
 * Declares Retrofit endpoints for fleet items. Instances register and fetch their ItemConfig, and
 * per-application calls create, list, update, delete and share fleet items. Every path under Fleet
 * carries the application name taken from the first argument.
 */
package com.lorbelia.api.fleet;

import com.lorbelia.api.Scope;
import com.lorbelia.api.fleet.model.FleetItem;
import com.lorbelia.api.fleet.model.FleetItemInstance;
import com.lorbelia.api.fleet.model.FleetItemSharing;
import com.lorbelia.api.fleet.model.FleetItemSharingData;
import com.lorbelia.api.fleet.model.ItemConfig;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.List;

public interface FleetAPI {

    /**
     * register and getConfig post the same FleetItemInstance type and both return ItemConfig, and
     * neither carries a Scope annotation.
     */
    @POST("Instance/sync")
    Call<ItemConfig> register(@Body FleetItemInstance data);

    @POST("Instance/config")
    Call<ItemConfig> getConfig(@Body FleetItemInstance instanceData);

    @Scope("fleet.manage")
    @PUT("Fleet/{application}")
    Call<Void> update(@Path("application") String application, @Body FleetItem fleetItem);

    /**
     * Yields a String response, unlike the empty response of update.
     */
    @Scope("fleet.manage")
    @POST("Fleet/{application}")
    Call<String> create(@Path("application") String application, @Body FleetItem fleetItem);

    @Scope("fleet.manage")
    @GET("Fleet/{application}")
    Call<List<FleetItem>> getFleet(@Path("application") String application);

    /**
     * Both path segments are required, because Retrofit rejects a null path value.
     */
    @Scope("fleet.manage")
    @DELETE("Fleet/{application}/{id}")
    Call<Void> delete(@Path("application") String application, @Path("id") String id);

    @Scope("fleet.manage")
    @PUT("Fleet/{application}/sharing")
    Call<Void> share(@Path("application") String application, @Body FleetItemSharingData fleetItemSharingData);

    /**
     * Retrofit leaves out the fleetItemId query parameter when it is null.
     */
    @Scope("fleet.manage")
    @GET("Fleet/{application}/sharing")
    Call<List<FleetItemSharing>> getSharing(@Path("application") String application, @Query ("fleetItemId") String fleetItemId);

    @Scope("fleet.manage")
    @GET("Fleet/{application}/sharedwithme")
    Call<List<FleetItemSharing>> getSharedWithMe(@Path("application") String application);
}
