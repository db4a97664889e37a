/*
 * Retrofit interface whose list call fetches all services from the Service endpoint.
 */
package com.lorbelia.api.services;

import com.lorbelia.api.services.model.Service;

import retrofit2.Call;

import retrofit2.http.GET;

import java.util.List;

public interface ServicesAPI {

  @GET("Service")
  Call<List<Service>> list();

}
