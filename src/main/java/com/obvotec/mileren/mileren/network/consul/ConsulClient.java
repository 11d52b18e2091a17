/*
 * Builds a Retrofit instance whose OkHttp client runs TokenInterceptor, so every Consul request
 * first downloads a token and sends it in the X-Consul-Token header. Each fetch method creates a
 * ConsulApi proxy, enqueues the call asynchronously with the caller's callback and returns the
 * Call so it can be cancelled. The key-value reads use the appName given at construction.
 */
package com.obvotec.mileren.mileren.network.consul;

import android.content.Context;

import com.obvotec.mileren.mileren.Data.Application.ApplicationConfig;
import com.obvotec.mileren.mileren.Data.Application.ApplicationScope;
import com.obvotec.mileren.mileren.Data.Application.ApplicationService;
import com.obvotec.mileren.mileren.Data.Application.ApplicationTheme;
import com.obvotec.mileren.mileren.R;

import kotlin.io.TextStreamsKt;

import okhttp3.Interceptor;
import okhttp3.Interceptor.Chain;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;

/**
 * Client for fetching all relevant app settings for configuring
 */
public final class ConsulClient {

  private String appName;
  private Context context;
  /**
   * Static and reassigned by every constructor, so all instances share the most recently built
   * Retrofit, and fetch methods on an older instance use the newest client.
   */
  public static Retrofit retrofit;

  public ConsulClient(String appName, Context context) {
    this.appName = appName;
    this.context = context;
    OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    httpClient.addInterceptor(new TokenInterceptor());
    httpClient.build();
    OkHttpClient client = httpClient.build();
    retrofit = new Retrofit.Builder()
        .baseUrl("https://consul.config.example")
        .addConverterFactory(GsonConverterFactory.create())
        .client(client)
        .build();
  }

  /**
   * Adds the Consul token, read from the token store, to every request.
   */
  public final class TokenInterceptor implements Interceptor {
    /**
     * Runs on OkHttp's worker thread for each request, so the token download happens once per
     * request and blocks that thread. An IOException from it fails the call and reaches the
     * callback's onFailure.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
      // The token file name comes from a string resource, so the context passed to the constructor
      // must be non-null.
      String tokenName = getContext().getString(R.string.aws_token_name);
      String token = fetchToken(tokenName);
      // header() replaces any X-Consul-Token value already on the request, including the one
      // declared in the ConsulApi annotations.
      Request request = chain.request()
          .newBuilder()
          .header("X-Consul-Token", token)
          .build();
      return chain.proceed(request);
    }
  }

  /**
   * Blocking GET of the token URL. The entire response body, untrimmed, is returned as the token.
   */
  public final String fetchToken(String tokenName) throws IOException {
    URL url = new URL("https://s3-eu-west-1.amazonaws.com/app-tokens/" + tokenName);
    BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
    String token;
    try (BufferedReader reader = in) {
      token = TextStreamsKt.readText(reader);
    }
    in.close();
    return token;
  }


  // Consul endpoints

  public final Call<List<ApplicationService>> fetchServices(String service, String tag, Callback<List<ApplicationService>> callback) {
    // Creates a new proxy on every call, always from the static retrofit field.
    ConsulApi consulApi = retrofit.create(ConsulApi.class);
    Call<List<ApplicationService>> call = consulApi.fetchServices(service, tag);
    call.enqueue(callback);
    return call;
  }

  public final Call<ApplicationConfig> fetchSettings(Callback<ApplicationConfig> callback) {
    ConsulApi consulApi = retrofit.create(ConsulApi.class);
    Call<ApplicationConfig> call = consulApi.fetchSettings(appName);
    call.enqueue(callback);
    return call;
  }

  public final Call<ApplicationScope> fetchScope(Callback<ApplicationScope> callback) {
    ConsulApi consulApi = retrofit.create(ConsulApi.class);
    Call<ApplicationScope> call = consulApi.fetchScope(appName);
    call.enqueue(callback);
    return call;
  }

  public final Call<ApplicationTheme> fetchTheme(Callback<ApplicationTheme> callback) {
    ConsulApi consulApi = retrofit.create(ConsulApi.class);
    Call<ApplicationTheme> call = consulApi.fetchTheme(appName);
    call.enqueue(callback);
    return call;
  }

  /**
   * Lets the inner TokenInterceptor reach the outer instance's context.
   */
  public final Context getContext() {
    return this.context;
  }
}
