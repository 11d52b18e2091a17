/*
 * Wraps LrsApi with the endpoint, authorization value and agent taken from one Agent object, so
 * callers supply only payloads and callbacks. The OkHttp client adds Stetho as a network
 * interceptor, which exposes the traffic to the Stetho inspector. Every method enqueues
 * asynchronously and returns nothing, so calls cannot be cancelled.
 */
package com.obvotec.mileren.mileren.network.lrs;

import com.obvotec.mileren.mileren.model.Agent;
import com.facebook.stetho.okhttp3.StethoInterceptor;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.List;

/**
 * Simple LRS client for handling statements, states
 */
public final class LrsClient {

  private final Agent lrsConfig;
  private final Retrofit retrofit;

  public LrsClient(Agent lrsConfig) {
    this.lrsConfig = lrsConfig;

    OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    httpClient.addNetworkInterceptor(new StethoInterceptor());
    OkHttpClient client = httpClient.build();

    // baseUrl throws IllegalArgumentException for an endpoint that is not an http(s) URL, or one
    // that has a path not ending in "/".
    retrofit = new Retrofit.Builder()
        .baseUrl(lrsConfig.getEndpoint())
        .addConverterFactory(GsonConverterFactory.create())
        .client(client)
        .build();
  }

  public final void fetchStates(Callback<JsonObject> callback) {
    LrsApi lrsApi = retrofit.create(LrsApi.class);
        // The auth token is sent verbatim as the Authorization header value, and the agent string
        // as the query parameter.
        Call<JsonObject> call = lrsApi.fetchStates(
        lrsConfig.getAuthToken(),
        lrsConfig.getAgent());
    call.enqueue(callback);
  }

  public final void postStatements(List<JsonObject> statements, Callback<Void> callback) {
    LrsApi lrsApi = retrofit.create(LrsApi.class);
    // Copies the statements into a JsonArray in list order; an empty list posts "[]", and a null
    // list throws NullPointerException in the loop.
    JsonArray statementArray = new JsonArray();
    for (JsonObject statement : statements) {
      statementArray.add(statement);
    }
    lrsApi.postStatements(
        lrsConfig.getAuthToken(),
        statementArray)
        .enqueue(callback);
  }

  public final void postStates(JsonObject states, Callback<Void> callback) {
    LrsApi lrsApi = retrofit.create(LrsApi.class);
    // Sends the states object for the same agent whose document fetchStates reads.
    lrsApi.postStates(lrsConfig.getAuthToken(), lrsConfig.getAgent(), states).enqueue(callback);
  }

}
