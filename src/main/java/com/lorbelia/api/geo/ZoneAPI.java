package com.lorbelia.api.geo;

import com.lorbelia.api.Scope;
import com.lorbelia.api.geo.model.GeoZone;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

import java.util.List;

/** API Helper to manage geo zones. */
public interface ZoneAPI {

	/** create a zone; Scope: zone.sendTracks */
	@POST("Zone")
	@Scope("zone.sendTracks")
	Call<Void> create(@Body GeoZone zone);

	/**
	 * Delete a zone by given id
	 *
	 * @param zoneId The zone id
	 * Scope: zone.sendTracks
	 */
	@DELETE("Zone/{id}")
	@Scope("zone.sendTracks")
	Call<Void> delete(@Path("id") String zoneId);

	/**
	 * Get geo zones
	 */
	@GET("Zone")
	@Scope(value = "zone.retrieveInfo")
	Call<List<GeoZone>> getZones();

	/**
	 * Find GEO zones. Scope: zone.retrieveInfo
	 */
	@GET("Zone")
	@Scope(value = "zone.retrieveInfo")
	Call<List<GeoZone>> findZones(@Query("name") String name);

	/** Update Geo Zone */
	@PUT("Zone")
	@Scope("zone.updateInfo")
	Call<Void> update(@Body GeoZone zone);
}
