/*
 * Retrofit call listing events of one object for a date string, filtered by three flags.
 */
package com.lorbelia.api.security;

import static com.lorbelia.api.security.Constants.SECURITY_READ;

import com.lorbelia.api.Scope;
import com.lorbelia.api.security.model.Event;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

import java.util.List;

public interface Events
{
    @GET("account/getEvents")
    @Scope(SECURITY_READ)
    Call<List<Event>> getEvents(
            @Query("id") int objectId,
            @Query("date") String dateStr,
            @Query("a") boolean alarm,
            @Query("i") boolean info,
            @Query("n") boolean note);
}
