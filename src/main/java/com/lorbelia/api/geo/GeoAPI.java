package com.lorbelia.api.geo;

import com.lorbelia.api.Scope;
import com.lorbelia.api.geo.model.Alias;
import com.lorbelia.api.geo.model.DateRange;
import com.lorbelia.api.geo.model.GeoObject;
import com.lorbelia.api.security.model.GeoLocation;
import com.lorbelia.api.token.model.Token;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.DELETE;

import java.util.List;
import java.util.Map;

/** API Helper for geo locations. */
public interface GeoAPI {

	/** Permission values for setPermission. */
	static final String ACCESS_FINE = "fine";
	static final String ACCESS_CITY = "city";
	static final String ACCESS_NONE = "none";

	/** Get history of user coordinates in given range. */
	@GET("Position/range/{gid}/{minDate}/{maxDate}")
	@Scope("geo.retrieveInfo")
	Call<List<GeoLocation>> getHistory(
			@Path("gid") String geoId,
			@Path("minDate") long from,
			@Path("maxDate") long to);

	/** Update geoobject. */
	@PUT("Objects/{id}")
	@Scope("geo.updateInfo")
	Call<Void> update(@Path("id") String geoObjectId, @Body GeoObject geoObject);

	/** Delete Geotracker object. */
	@DELETE("Objects/{id}")
	@Scope("geo.updateInfo")
	Call<Void> delete(@Path("id") String geoObjectId);

	/**
	 * Get geo object from given geo id. Scope: geo.retrieveInfo
	 */
	@GET("Objects/{id}")
	@Scope("geo.retrieveInfo")
	Call<GeoObject> getObject(@Path("id")String geoID);

	/**
	 * Get last known coordinate of Geo ID Scope: geo.retrieveInfo
	 */
	@GET("Position/{gid}")
	@Scope("geo.retrieveInfo")
	Call<GeoLocation> getPosition(@Path("gid")String geoId);

	/**
	 * Get last known coordinate of Geo IDs Scope: geo.retrieveInfo
	 */
	@GET("Position")
	@Scope("geo.retrieveInfo")
	Call<Map<String, GeoLocation>> getPositions(@Query("geoIds") String... geoIds);

	/**
	 * Get the available position date range of a geo object. Scope: geo.retrieveInfo
	 */
	@GET("Position/available/{gid}")
	@Scope("geo.retrieveInfo")
	Call<DateRange> getRange(@Path("gid")String geoId);

	/**
	 * Send geo positions on behalf the client. Scope: geo.sendTracks
	 */
	@POST("Position")
	@Scope("geo.sendTracks")
	Call<Void> sendPosition(@Body List<GeoLocation> locations);

	/**
	 * Change the permission setting of a user. Scope: geo.updateInfo
	 *
	 * @param permission       Permission to set.
	 */
	@PUT("Permission")
	@Scope("geo.updateInfo")
	Call<Void> setPermission(@Query("userid") String userId, @Query("permission") String permission);

	/**
	 * Get configured permission of given user Scope: geo.retrieveInfo
	 */
	@GET("Permissions")
	@Scope("geo.retrieveInfo")
	Call<List<Map<String, String>>> getPermission(@Query("filter") String filter);

	/** Get with Scope: geo.retrieveInfo */
	@GET("Permissions")
	@Scope("geo.retrieveInfo")
	Call<Map<String,String>> getPermissions();

	/** Get with Scope: geo.retrieveInfo */
	@GET("api/getUserGeoID")
	@Scope("geo.retrieveInfo")
	Call<GeoObject> getUserGeoID(@Query("userid") String userId);

	/** get all known GEO object owned by this user with Scope: geo.retrieveInfo */
	@GET("Objects")
	@Scope("geo.retrieveInfo")
	Call<List<GeoObject>> getKnownGeoID();

	/** registerObject a GEO object Scope: geo.updateInfo. */
	@Scope("geo.updateInfo")
	@POST("Objects")
	Call<Token> registerObject(@Body GeoObject geoObject);

	/**
	 * Create a geo alias. Scope: geo.sendTracks
	 */
	@POST("Alias")
	@Scope("geo.sendTracks")
	Call<String> createAlias(@Body Alias alias);

	/**
	 * Delete an alias.
	 * */
	@DELETE("Alias/{id}")
	@Scope("geo.sendTracks")
	Call<Void> deleteAlias(@Path("id") String geoObjectId);
}
