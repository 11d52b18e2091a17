/*
 * Bridges a Retrofit settings request to a ConsulServiceCallback. A successful response body goes
 * to onSettings, and a transport failure is only logged. A non-2xx status produces no call at all,
 * so the listener hears nothing in that case.
 */
package com.obvotec.mileren.mileren.network.consul;

import android.util.Log;

import com.obvotec.mileren.mileren.Data.Application.ApplicationConfig;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Objects;

public final class ConfigCallback implements Callback<ApplicationConfig> {

  final ConsulServiceCallback callback;

  ConfigCallback(ConsulServiceCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onResponse(Call<ApplicationConfig> call, Response<ApplicationConfig> response) {
    if (response.isSuccessful()) {
      // requireNonNull makes a successful response with no body, such as an empty 204, throw
      // NullPointerException instead of reaching onSettings.
      callback.onSettings(Objects.requireNonNull(response.body()));
    }
  }

  @Override
  public void onFailure(Call<ApplicationConfig> call, Throwable t) {
    Log.e("ConsulService", "consulService " + t.getMessage());
  }

}
