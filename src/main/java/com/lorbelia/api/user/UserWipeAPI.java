/*
 * Declares one Retrofit call that POSTs an IMEI string to the Wipe path.
 */
package com.lorbelia.api.user;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UserWipeAPI {
    @POST("Wipe")
    Call<Void> wipe(@Body String imei);
}
