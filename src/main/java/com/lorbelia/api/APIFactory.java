/*
 * Builds Retrofit service proxies and caches them per base URL and bearer token. It holds two
 * token objects, a general one and a security one. create(cls, url) picks the security token for
 * classes in sSecurityServices and returns null while that token is invalid. Logout clears the
 * general token and the cache, and onAuthFail clears both tokens. A key store, when set, adds a
 * custom SSL factory to clients built afterwards.
 */
package com.lorbelia.api;

import com.lorbelia.api.alert.AlertAPI;
import com.lorbelia.api.file.FileAPI;
import com.lorbelia.api.fleet.FleetAPI;
import com.lorbelia.api.geo.GeoAPI;
import com.lorbelia.api.geo.ZoneAPI;
import com.lorbelia.api.groups.GroupsAPI;
import com.lorbelia.api.notifications.NotificationAPI;
import com.lorbelia.api.security.EventDictionary;
import com.lorbelia.api.security.Events;
import com.lorbelia.api.security.SecurityAPI;
import com.lorbelia.api.token.TokensAPI;
import com.lorbelia.api.token.model.MasterToken;
import com.lorbelia.api.token.model.Token;
import com.lorbelia.api.user.UserAPI;
import com.lorbelia.api.utility.CertHolder;
import com.lorbelia.api.utility.CustomSSL;
import com.lorbelia.api.utility.DateJsonAdapter;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class APIFactory {
    private CertHolder mCertHolder;
    private final MasterToken mToken = new MasterToken();
    private final MasterToken mSecToken = new MasterToken();
    /**
     * Keys come from getHash. Setting a new token does not clear the map, so earlier entries
     * remain until logout or onAuthFail.
     */
    private Map<String, Retrofit> mAPIs = new HashMap<>();

    /**
     * Also lists the security classes. create decides which token to use from sSecurityServices
     * alone, not from this array.
     */
    public static final Class[] sServices = new Class[] {
            GeoAPI.class,
            ZoneAPI.class,
            UserAPI.class,
            FileAPI.class,
            AlertAPI.class,
            FleetAPI.class,
            TokensAPI.class,
            GroupsAPI.class,
            NotificationAPI.class,

            Events.class,
            SecurityAPI.class,
            EventDictionary.class,
    };

    public static final Class[] sSecurityServices = new Class[] {
            Events.class,
            SecurityAPI.class,
            EventDictionary.class,
    };

    /**
     * Built once when the class loads; it is lenient and has the date adapter registered.
     */
    private static Gson sGSON = buildGson();

    private static Gson buildGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.setLenient();
        DateJsonAdapter.add(builder);
        return builder.create();
    }

    static public Gson getGSON() {
        return sGSON;
    }
    /**
     * Returns a new instance on each call. Fields map to capitalised JSON names, so a field
     * userName reads and writes "UserName".
     */
    static public Gson getUpperCamelCaseGSON() {
        GsonBuilder builder = new GsonBuilder().setLenient()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
        DateJsonAdapter.add(builder);
        return builder.create();
    }

    private Retrofit recreateClient(String baseUrl, final MasterToken masterToken) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        if (masterToken != null) {
            clientBuilder.addInterceptor(chain -> {
                Request request = chain.request();
                // The token is read at every request, so a cached client sends whatever the shared
                // token object holds at that moment. The method and body are carried over
                // unchanged.
                Request newRequest = request.newBuilder()
                        .header("Authorization", "Bearer " + masterToken.getAccessToken())
                        .method(request.method(), request.body())
                        .build();
                return chain.proceed(newRequest);
            });
        }

        // Applies only if a key store was set before this client was built.
        if (mCertHolder != null) {
            clientBuilder.sslSocketFactory(mCertHolder.factory, mCertHolder.trustManager);
        }

        OkHttpClient client = clientBuilder.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(sGSON))
                .client(client)
                // Responses come on the main thread, as Retrofit's own Android platform gives them.
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build();

        // Cached under the base URL plus the token value as it is now.
        mAPIs.put(getHash(baseUrl, masterToken), retrofit);
        return retrofit;
    }

    /**
     * Classes outside sSecurityServices always get the general token, and its validity is not
     * checked. For example, Events.class returns null until setSecurityToken makes mSecToken
     * valid, while GeoAPI.class is always created.
     */
    public synchronized <T> T create(Class<T> cls, String urlBase) {
        if (!Arrays.asList(sSecurityServices).contains(cls))
            return create(cls, urlBase, mToken);

        if (!mSecToken.isValid())
            return null;

        return create(cls, urlBase, mSecToken);
    }

    synchronized public void setAccessToken(MasterToken token) {
        // mToken is final, so clients already built keep seeing its later state.
        mToken.assign(token);
    }

    // does not check expiration!
    public synchronized <T> T create(Class<T> cls, String urlBase, MasterToken masterToken) {
        String hash = getHash(urlBase, masterToken);
        Retrofit retrofit = mAPIs.get(hash);
        if (retrofit == null)
            retrofit = recreateClient(urlBase, masterToken);
        // recreateClient as shown never returns null, so this branch is not reached.
        if (retrofit == null)
            return null;
        return retrofit.create(cls);
    }

    public synchronized void setAccessToken(String login, Token token, Scopes scopes) {
        mToken.setLogin(login);
        mToken.setPublicId(token.publicId);
        mToken.setAccessToken(token, scopes);
    }

    private static String getHash(String baseUrl, MasterToken masterToken) {
        String token = masterToken == null ? "" : masterToken.getAccessToken();
        return baseUrl + ":" + token;
    }

    public synchronized String getLogin() {
        return mToken.getLogin();
    }

    public synchronized boolean isLoggedIn() {
        return mToken.isValid();
    }

    /**
     * Keeps the security token; only onAuthFail clears it too.
     */
    public synchronized void logout() {
        mToken.clear();
        mAPIs.clear();
    }

    public synchronized void onAuthFail() {
        mToken.clear();
        mSecToken.clear();
        mAPIs.clear();
    }

    /**
     * Passing null drops the custom SSL. Cached clients are not rebuilt, so they keep the factory
     * they were built with.
     */
    public synchronized void setKeyStore(KeyStore keyStore) {
        if (keyStore != null)
            mCertHolder = CustomSSL.makeCertHolder(keyStore);
        else
            mCertHolder = null;
    }
    /**
     * Unlike the general token, no public id is stored here.
     */
    public synchronized void setSecurityToken(String login, Token token, Scopes scopes) {
        mSecToken.setLogin(login);
        mSecToken.setAccessToken(token, scopes);
    }
}
