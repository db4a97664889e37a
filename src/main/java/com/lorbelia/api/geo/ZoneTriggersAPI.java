package com.lorbelia.api.geo;

import com.lorbelia.api.Scope;
import com.lorbelia.api.geo.model.GeoZoneTrigger;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

import java.util.List;

/** Geo zone trigger api. */
public interface ZoneTriggersAPI {

	/**
	 * Create a new geo trigger Scope: zone.updateInfo
	 *
	 * @param trigger Value to add.
	 */
	@POST("ZoneObject")
	@Scope("zone.updateInfo")
	Call<List<GeoZoneTrigger>> create(@Body GeoZoneTrigger trigger);

	/**
	 * Delete a trigger; Scope: zone.updateInfo
	 */
	@DELETE("ZoneObject/{id}")
	@Scope("zone.updateInfo")
	Call<List<GeoZoneTrigger>> delete(@Path("id") String triggerId);

	/**
	 * List trigger for given Geo id
	 */
	@GET("ZoneObject/{id}")
	@Scope("zone.retrieveInfo")
	Call<List<GeoZoneTrigger>> getTriggersForObject(@Path("id") String id);

	/**
	 * List trigger for given Geo ids
	 */
	@GET("ZoneObject")
	@Scope("zone.retrieveInfo")
	Call<List<GeoZoneTrigger>> getTriggersForObjects(@Query("geoIds") String... ids);


	/**
	 * Get all trigger by given zone; Scope: zone.retrieveInfo
	 */
	@GET("ZoneObject/zone/{id}")
	@Scope("zone.retrieveInfo")
	Call<List<GeoZoneTrigger>> getTriggersForZone(@Path("id") String zoneId);

	/**
	 * Get all trigger by given zones; Scope: zone.retrieveInfo
	 */
	@GET("ZoneObject/zone")
	@Scope("zone.retrieveInfo")
	Call<List<GeoZoneTrigger>> getTriggersForZones(@Query("zoneIds") String... ids);

	/**
	 * Update trigger action rules Scope: zone.updateInfo
	 */
	@PUT("ZoneObject")
	@Scope("zone.updateInfo")
	Call<List<GeoZoneTrigger>> update(@Body GeoZoneTrigger trigger);
}
