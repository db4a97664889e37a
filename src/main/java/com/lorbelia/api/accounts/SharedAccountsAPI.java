/*
 * Declares the Retrofit endpoints for account sharing. Each method maps to an HTTP call under
 * SharedAccount or User and returns a Call that the caller executes or enqueues. The flow is to
 * find candidates by phone, create or request access, answer requests through processRequests,
 * list shared accounts and remove users.
 */
package com.lorbelia.api.accounts;

import com.lorbelia.api.Scope;
import com.lorbelia.api.Security;
import com.lorbelia.api.accounts.model.UserAccount;
import com.lorbelia.api.user.model.ShareRequestResponse;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.DELETE;

import java.util.List;

public interface SharedAccountsAPI {

    @Scope("accounts.read")
    @POST("SharedAccount")
    Call<List<String>> findPossibleSharedAccounts(@Body String phones);

    /**
     * Uses the same POST SharedAccount route as findPossibleSharedAccounts, but the phones travel
     * in the phone query parameter instead of the body.
     */
    @Scope("accounts.update")
    @Security(Security.Access.PASS)
    @POST("SharedAccount")
    Call<Void> requestAccessByPhones(@Query("phone") String phones);

    /**
     * Retrofit expands the list into one userIds parameter per element, so ids a and b give
     * userIds=a&userIds=b.
     */
    @Scope("accounts.update")
    @Security(Security.Access.PASS)
    @DELETE("SharedAccount")
    Call<Void> removeUsers(@Query("userIds") List<String> userIds);

    /**
     * Each flag goes out as a true or false query value, and all four are always sent because
     * primitives cannot be null.
     */
    @Scope("accounts.read")
    @GET("SharedAccount")
    Call<List<UserAccount>> getSharedAccounts(@Query("Incoming") boolean incoming
            , @Query("Outcoming") boolean outgoing
            , @Query("IncludeConfirmed") boolean includeConfirmed
            , @Query("IncludePending") boolean includePending
    );

    @Scope("accounts.read")
    @GET("accounts/getAccountsInfo")
    Call<List<UserAccount>> getAccountsInfo(@Query("id") List<String> ids);

    @Scope("accounts.update")
    @Security(Security.Access.PASS)
    @PUT("SharedAccount")
    Call<Void> processRequests(@Body ShareRequestResponse requestResponse);

    /**
     * Shares the User/{...} route template with resolvePhone, so only the path value tells the two
     * apart.
     */
    @Scope("accounts.read")
    @GET("User/{id}")
    Call<UserAccount> getAccountInfo(@Path("id") String userid);

    @Scope("accounts.update")
    @Security(Security.Access.PASS)
    @POST("SharedAccount/{phone}")
    Call<Void> createRequest(@Path("phone") String phone, @Body String scopes);

    @Scope("accounts.update")
    @Security(Security.Access.PASS)
    @POST("SharedAccount/{id}")
    Call<Void> requestAccessByUserID(@Path("id") String userId);

    @Scope("accounts.read")
    @GET("User/{phone}")
    Call<UserAccount> resolvePhone(@Path("phone") String phone);
}
