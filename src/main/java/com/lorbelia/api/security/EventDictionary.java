/*
 * Retrofit call fetching the event description list; the fixed atype=1 query is part of the
 * relative URL and the call is tagged with the read scope.
 */
package com.lorbelia.api.security;

import static com.lorbelia.api.security.Constants.SECURITY_READ;

import com.lorbelia.api.Scope;
import com.lorbelia.api.security.model.EventDesc;

import retrofit2.Call;

import retrofit2.http.GET;

import java.util.List;

public interface EventDictionary
{
    @GET("reference/contactId?atype=1")
    @Scope(SECURITY_READ)
    Call<List<EventDesc>> list();
}
