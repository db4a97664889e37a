/*
 * Retrofit interface for geo tracker objects. It lists them by mode, updates one, and registers
 * one, which returns a Token. Every call carries the geo.updateInfo Scope annotation.
 */
package com.lorbelia.api.geo;

import com.lorbelia.api.Scope;
import com.lorbelia.api.geo.model.GeoObject;
import com.lorbelia.api.token.model.Token;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.POST;
import retrofit2.http.PUT;

import java.util.List;

public interface GeoTrackerAPI {

	/** Modes for getUserGeoTracker. */
	public static final String ModeMy = "my";
	public static final String ModeActiveForMe = "activeforme";

	/**
	 * mode fills the path segment and takes ModeMy or ModeActiveForMe.
	 */
	@GET("GeoTracker/{mode}")
	@Scope("geo.updateInfo")
	Call<List<GeoObject>> getUserGeoTracker(@Path("mode") String mode);

	@PUT("GeoTracker")
	@Scope("geo.updateInfo")
	Call<Void> update(@Body GeoObject geoObject);

	/**
	 * The new object goes in the request body.
	 */
	@POST("GeoTracker")
	@Scope("geo.updateInfo")
	Call<Token> registerObject(@Body GeoObject geoObject);

}
