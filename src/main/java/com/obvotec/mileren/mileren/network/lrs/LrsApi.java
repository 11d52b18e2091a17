/*
 * Retrofit declaration of three xAPI calls: posting a batch of statements as a JSON array, and
 * reading or writing the agent state document. Each call takes the Authorization header value as
 * given, and the agent query string selects whose state is read or written.
 */
package com.obvotec.mileren.mileren.network.lrs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * LRS api for fetching/sending xAPI data.
 */
public interface LrsApi {

  /**
   * Paths begin with "/", so Retrofit resolves them from the host root and drops any path segment
   * of the base URL.
   */
  @POST("/statements")
  Call<Void> postStatements(
      @Header("Authorization") String authorization,
      @Body JsonArray statements);

  @GET("/agent/states")
  Call<JsonObject> fetchStates(
      @Header("Authorization") String authorization,
      @Query(value = "agent") String agent);

  @POST("/agent/states")
  Call<Void> postStates(
      @Header("Authorization") String authorization,
      @Query(value = "agent") String agent,
      @Body JsonObject states);

}
