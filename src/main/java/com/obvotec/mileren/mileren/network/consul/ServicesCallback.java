/*
 * Delivers the service list from a successful catalog response to onServices. An error status
 * produces no callback, and a transport failure is only logged, so a caller waiting for services
 * gets no signal in either case.
 */
package com.obvotec.mileren.mileren.network.consul;

import android.util.Log;

import com.obvotec.mileren.mileren.Data.Application.ApplicationService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;
import java.util.Objects;

public final class ServicesCallback implements Callback<List<ApplicationService>> {
  final ConsulServiceCallback callback;
  ServicesCallback(ConsulServiceCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onResponse(Call<List<ApplicationService>> call, Response<List<ApplicationService>> response) {
    if (response.isSuccessful()) {
      // The list is passed on unchanged: an empty JSON array arrives as an empty list, while a
      // missing body throws NullPointerException.
      callback.onServices(Objects.requireNonNull(response.body()));
    }
  }

  @Override
  public void onFailure(Call<List<ApplicationService>> call, Throwable t) {
    Log.e("ConsulService", "consulService " + t.getMessage());
  }
}
