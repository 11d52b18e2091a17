/*
 * Unlike the other adapters, answers every HTTP response with onTheme: the parsed theme on
 * success, or a default-constructed ApplicationTheme on an error status, with the request URL
 * logged. Transport failures are still only logged.
 */
package com.obvotec.mileren.mileren.network.consul;

import android.util.Log;

import com.obvotec.mileren.mileren.Data.Application.ApplicationTheme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Objects;

public final class ThemeCallback implements Callback<ApplicationTheme> {

  final ConsulServiceCallback callback;

  ThemeCallback(ConsulServiceCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onResponse(Call<ApplicationTheme> call, Response<ApplicationTheme> response) {
    if (response.isSuccessful()) {
      callback.onTheme(Objects.requireNonNull(response.body()));
    } else {
      // A missing key, which Consul answers with 404, still yields a theme object built by the
      // no-argument constructor.
      callback.onTheme(new ApplicationTheme());
      Log.e("ConsulService", call.request().url().toString());
    }
  }

  @Override
  public void onFailure(Call<ApplicationTheme> call, Throwable t) {
    Log.e("ConsulService", "consulService " + t.getMessage());
  }

}
