/*
 * Retrofit endpoints for protected objects: listing them by login, fetching one in full, switching
 * protection mode, and reading or setting temperature. Reads carry the read scope and the two
 * setters the control scope. Several paths embed a fixed atype=1 query, to which Retrofit appends
 * the @Query parameters.
 */
package com.lorbelia.api.security;

import static com.lorbelia.api.security.Constants.SECURITY_CONTROL;
import static com.lorbelia.api.security.Constants.SECURITY_READ;

import com.lorbelia.api.Scope;
import com.lorbelia.api.security.model.SecObject;
import com.lorbelia.api.security.model.Temperature;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

import java.util.List;

public interface SecurityAPI
{
    @GET("account/getObjects")
    @Scope(SECURITY_READ)
    Call<List<SecObject>> getObjects(@Query("login") String login);

    @GET("account/getFullObjects")
    @Scope(SECURITY_READ)
    Call<List<SecObject>> getFullObjects(@Query("login") String login);

    @GET("object/getFullObject?atype=1")
    @Scope(SECURITY_READ)
    Call<SecObject> getFullObject(@Query("id") int objectId);

    /**
     * Changes state through a GET; mode goes as v=true or v=false.
     */
    @GET("object/setProtectionMode?atype=1")
    @Scope(SECURITY_CONTROL)
    Call<Void> setProtectionMode(@Query("id") int objectId, @Query("v") boolean mode);

    @GET("control/getTemperature?atype=1")
    @Scope(SECURITY_READ)
    Call<Temperature> getTemperature(@Query("objectId") int objectId);

    /**
     * t is an int, so only whole-number values can be sent.
     */
    @GET("control/setTemperature?atype=1")
    @Scope(SECURITY_CONTROL)
    Call<Void> setTemperature(@Query("objectId")int objectId, @Query("t") int t);
}
