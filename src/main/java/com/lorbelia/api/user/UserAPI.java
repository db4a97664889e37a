/*
 * Declares Retrofit endpoints for registration by confirmation code, account recovery, and
 * reading, updating and deleting an account. Calls carrying a Scope annotation name the permission
 * they need. The registration and recovery calls carry none.
 */
package com.lorbelia.api.user;

import com.lorbelia.api.Scope;
import com.lorbelia.api.user.model.Account;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import java.util.Map;

public interface UserAPI {
    // Registration

    @POST("ConfirmationCode/{login}")
    retrofit2.Call<Void> sendSMSCode(@Path("login") String login, @Body String nothing);

    /**
     * Uses the same path as sendSMSCode and differs only in using PUT instead of POST.
     */
    @PUT("ConfirmationCode/{login}")
    retrofit2.Call<Void> requestSMSCode(@Path("login") String login, @Body String nothing);

    @POST("User")
    retrofit2.Call<Void> register(@Body Account info);

    // Recover

    @POST("User/recover")
    retrofit2.Call<Void> recover(@Body Map<String, String> values);

    // Account

    @PUT("User")
    @Scope("accounts.update")
    retrofit2.Call<Void> update(@Body Account info);

    /**
     * Reads the current user's account, while the overload below reads an account by id.
     */
    @GET("User/current")
    @Scope("accounts.read")
    retrofit2.Call<Account> getAccount();

    @GET("User/{id}")
    @Scope("accounts.read")
    retrofit2.Call<Account> getAccount(@Path("id") String id);

    @DELETE("User")
    @Scope("accounts.write")
    retrofit2.Call<Void> deleteAccount();
}
