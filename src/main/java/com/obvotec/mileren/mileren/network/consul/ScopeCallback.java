/*
 * Forwards a successful scope response to onScope. An unsuccessful status is ignored without
 * logging, and network or conversion failures only log their message under the ConsulService tag.
 */
package com.obvotec.mileren.mileren.network.consul;

import android.util.Log;

import com.obvotec.mileren.mileren.Data.Application.ApplicationScope;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Objects;

public final class ScopeCallback implements Callback<ApplicationScope> {

  final ConsulServiceCallback callback;

  ScopeCallback(ConsulServiceCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onResponse(Call<ApplicationScope> call, Response<ApplicationScope> response) {
    if (response.isSuccessful()) {
      // A successful response with an empty body throws NullPointerException on the callback
      // thread instead of reaching onScope.
      callback.onScope(Objects.requireNonNull(response.body()));
    }
  }

  @Override
  public void onFailure(Call<ApplicationScope> call, Throwable t) {
    Log.e("ConsulService", "consulService " + t.getMessage());
  }
}
