/*
 * Declares the Retrofit endpoints for alarms. A sender reports heartbeats and raises, moves or
 * resets its alarm. A manager lists alarms and alarm objects, and reads or updates one through an
 * AlertHandleState. Each method returns a Call that the caller runs.
 */
package com.lorbelia.api.alert;

import com.lorbelia.api.Scope;
import com.lorbelia.api.alert.model.Alert;
import com.lorbelia.api.alert.model.AlertHandle;
import com.lorbelia.api.alert.model.AlertHandleState;
import com.lorbelia.api.alert.model.AlertHeartbeat;
import com.lorbelia.api.alert.model.RaiseAlert;
import com.lorbelia.api.security.model.GeoLocation;
import com.lorbelia.api.token.model.Token;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.DELETE;

import java.util.List;

public interface AlertAPI {
    /**
     * Value for the type path segment of getAlerts.
     */
    String ALERT_TYPE_ACTIVE_FOR_ME = "activeforme";

    @Scope("alarm.send")
    @POST("api/Heartbeat")
    Call<Void> heartBeat(@Body AlertHeartbeat heartbeat);

    @Scope("alarm.send")
    @POST("api/Alarm")
    Call<Void> raiseAlert(@Body RaiseAlert alert);

    @Scope("alarm.send")
    @PUT("api/Alarm")
    Call<Void> updateAlertPosition(@Body GeoLocation position);

    @Scope("alarm.send")
    @DELETE("api/Alarm")
    Call<Void> resetAlert();

    @Scope("alarm.manage")
    @GET("api/Alarm/{type}")
    Call<List<Alert>> getAlerts(@Path("type") String type);

    @Scope("alarm.manage")
    @GET("api/AlarmObject/{application}")
    Call<List<AlertHandle>> getAlertObjects(@Path("application") String application);

    /**
     * Retrofit binds path values by name, so the parameter order here need not match the order of
     * the segments in the URL.
     */
    @Scope("alarm.manage")
    @GET("api/AlarmObject/{application}/{device}")
    Call<AlertHandle> getAlert(@Path("device") String deviceId, @Path("application") String application);

    /**
     * Posts the same state type as updateAlert but returns a Token.
     */
    @Scope("alarm.manage")
    @POST("api/AlarmObject")
    Call<Token> getToken(@Body AlertHandleState alertHandleState);

    @Scope("alarm.manage")
    @PUT("api/AlarmObject")
    Call<Void> updateAlert(@Body AlertHandleState updateInfo);

    /**
     * The type is sent as a query parameter, and Retrofit leaves it out when it is null.
     */
    @Scope("alarm.send")
    @GET("api/AlertHistory")
    Call<List<String>> getAlertHistory(@Query("type") String type);

}
