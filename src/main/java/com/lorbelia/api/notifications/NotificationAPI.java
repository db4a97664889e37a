/*
 * Declares Retrofit endpoints for notification devices and their channels, push token
 * registration, message delivery state and message history. Every write to devices or channels
 * carries the notification.configure scope plus @Security(PASS), and the list and get calls carry
 * notification.read. updateFirebaseToken and setMessageDeliveryState carry neither annotation.
 */
package com.lorbelia.api.notifications;

import com.lorbelia.api.Scope;
import com.lorbelia.api.Security;
import com.lorbelia.api.notifications.model.Channel;
import com.lorbelia.api.notifications.model.Device;
import com.lorbelia.api.notifications.model.Message;
import com.lorbelia.api.notifications.model.MessageState;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.List;
import java.util.Map;

public interface NotificationAPI {

    /**
     * Same Device path as addDevice; PUT updates while POST adds.
     */
    @PUT("Device")
    @Scope("notification.configure")
    @Security(Security.Access.PASS)
    Call<Void> updateDevice(@Body Device device);

    @DELETE("Device/{id}")
    @Scope("notification.configure")
    @Security(Security.Access.PASS)
    Call<Void> deleteDevice(@Path("id") long id);

    @GET("Device/{id}")
    @Scope("notification.read")
    Call<Device> getDevice(@Path("id") long id);

    /**
     * The owning device id goes in the path, whereas updateChannel and deleteChannel address the
     * channel alone.
     */
    @POST("Channel/{deviceId}")
    @Scope("notification.configure")
    @Security(Security.Access.PASS)
    Call<Void> addChannel(@Path("deviceId") long deviceId, @Body Channel channel);

    @PUT("Channel")
    @Scope("notification.configure")
    @Security(Security.Access.PASS)
    Call<Void> updateChannel(@Body Channel channel);

    @DELETE("Channel/{id}")
    @Scope("notification.configure")
    @Security(Security.Access.PASS)
    Call<Void> deleteChannel(@Path("id") long id);

    @POST("Device")
    @Scope("notification.configure")
    @Security(Security.Access.PASS)
    Call<Void> addDevice(@Body Device device);

    @GET("Device")
    @Scope("notification.read")
    Call<List<Device>> listDevices();

    @GET("Channel/{deviceId}")
    @Scope("notification.read")
    Call<List<Channel>> listChannels(@Path("deviceId") long deviceId);

    /**
     * The map is sent as a JSON object body.
     */
    @POST("PushNotifications/Tokens/Firebase")
    Call<Void> updateFirebaseToken(@Body Map<String, String> token);

    /**
     * messageId fills the path; channelId and state go as query parameters.
     */
    @POST("DeliveryState/{messageId}")
    Call<Void> setMessageDeliveryState(
            @Path("messageId") long messageId,
            @Query("channelId") long channelId,
            @Query("state") MessageState state
    );

    /**
     * Both bounds are placed in the path as History/{min}/{max}.
     */
    @GET("History/{min}/{max}")
    @Scope("notification.read")
    Call<List<Message>> getHistory(
            @Path("min") long min,
            @Path("max") long max
    );

}
