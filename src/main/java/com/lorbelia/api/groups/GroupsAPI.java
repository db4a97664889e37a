/*
 * Declares the Retrofit endpoints for a unit's group work: reading and setting status, binding a
 * device to a unit, listing alarms for a device, moving an alarm through accept, reject, arrive
 * and complete, and reading an alarm's feed and responders or filing a report. Each method returns
 * an unexecuted Call that the caller must execute or enqueue. Every method is tagged with a
 * group.* scope string.
 */
package com.lorbelia.api.groups;

import com.lorbelia.api.Scope;
import com.lorbelia.api.groups.model.AlarmFeed;
import com.lorbelia.api.groups.model.AlarmReport;
import com.lorbelia.api.groups.model.AlarmResponder;
import com.lorbelia.api.groups.model.UnitAlarm;
import com.lorbelia.api.groups.model.UnitStatus;
import com.lorbelia.api.groups.model.UnitStatusUpdate;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.List;

public interface GroupsAPI
{

    /**
     * Posts to the caller's own status at Status/my; the two-argument overload of setStatus
     * targets a named unit through its path instead.
     */
    @POST("Status/my")
    @Scope("group.updateInfo")
    Call<Void> setStatus(@Body UnitStatusUpdate update);

    @GET("Status/my")
    @Scope("group.read")
    Call<List<UnitStatus>> getStatus();

    /**
     * unitId fills the {unit} path segment and deviceId goes as a query parameter.
     */
    @POST("Status/{unit}/device")
    @Scope("group.updateInfo")
    Call<Void> setDevice(@Path("unit") String unitId, @Query("deviceId") String deviceId);

    @GET("UnitAlarms/my")
    @Scope("group.alarmReact")
    Call<List<UnitAlarm>> getAlerts(@Query("deviceId") String deviceId);

    @GET("feed/alarm/{alarmId}")
    @Scope("group.read")
    Call<AlarmFeed> getAlarmFeed(@Path("alarmId") String alarmId);

    @POST("UnitAlarms/{id}/accept")
    @Scope("group.alarmReact")
    Call<Void> acceptAlert(@Path("id") String id);

    @POST("UnitAlarms/{id}/reject")
    @Scope("group.alarmReact")
    Call<Void> rejectAlert(@Path("id") String alarmId);

    @POST("UnitAlarms/{id}/arrive")
    @Scope("group.alarmReact")
    Call<Void> arrived(@Path("id") String alarmId);

    @POST("UnitAlarms/{id}/complete")
    @Scope("group.alarmReact")
    Call<Void> complete(@Path("id") String alarmId);

    @POST("Status/{unit}")
    @Scope("group.updateInfo")
    Call<Void> setStatus(@Path("unit") String unitId, @Body UnitStatusUpdate status);

    @GET("AlarmResponders/{alarmId}")
    @Scope("group.read")
    Call<List<AlarmResponder>> getAlarmResponders(@Path("alarmId") String alarmId);

    @POST("Reports")
    @Scope("group.alarmReact")
    Call<Void> report(@Body AlarmReport report);
}
