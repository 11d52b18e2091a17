/*
 * Fetches the SSO user info for an access token. The constructor builds a Retrofit instance for
 * the given base URL with a Gson converter, and fetchUser sends the token as a Bearer
 * Authorization header, parses the answer into SSOUser and reports it asynchronously through the
 * callback.
 */
package com.obvotec.mileren.mileren.Service.SSOService;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;

/**
 * Client of the SSO tenant's user info endpoint.
 */
public final class Client {

    public interface SSOApi {
        /**
         * The leading slash makes the path absolute, so it replaces any path in the base URL: with
         * a base of host/tenant/, the request goes to host/userinfo.
         */
        @GET("/userinfo")
        Call<SSOUser> fetchUser(@Header("Authorization") String authorization);
    }

    private final Retrofit retrofit;

    public Client(String baseUrl) {
        retrofit = new Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(new OkHttpClient.Builder().build())
            .build();
    }

    /**
     * Asks for the user the access token was issued to.
     */
    public final void fetchUser(String accessToken, Callback<SSOUser> callback) {
        // Creates the API proxy again on every call, then sends the header "Bearer " followed by
        // the token; the callback receives non-2xx answers through onResponse, not onFailure.
        retrofit.create(SSOApi.class).fetchUser("Bearer " + accessToken).enqueue(callback);
    }
}
