/*
 * Declares the Retrofit endpoints for a Consul server: one catalog lookup for the instances of a
 * named service, and three key-value reads under app/{app}/ for theme, scope and settings. Each
 * key-value read asks for raw=true, so the stored value itself comes back and the Gson converter
 * parses it into the model type.
 */
package com.obvotec.mileren.mileren.network.consul;

import com.obvotec.mileren.mileren.Data.Application.ApplicationConfig;
import com.obvotec.mileren.mileren.Data.Application.ApplicationScope;
import com.obvotec.mileren.mileren.Data.Application.ApplicationService;
import com.obvotec.mileren.mileren.Data.Application.ApplicationTheme;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.List;

public interface ConsulApi {

  /**
   * The service name fills the path and the tag becomes a query parameter; Retrofit leaves the tag
   * parameter out when it is null.
   */
  @GET("/v1/catalog/service/{service}")
  @Headers({
      "Accept: application/json",
      "X-Consul-Token: {signature}"
  })
  Call<List<ApplicationService>> fetchServices(@Path("service") String service, @Query("tag") String tag);

  @GET("/v1/kv/app/{app}/theme?raw=true")
  @Headers({
      "Accept: application/json",
      "X-Consul-Token: {signature}"
  })
  Call<ApplicationTheme> fetchTheme(@Path("app") String app);

  @GET("/v1/kv/app/{app}/scope?raw=true")
  @Headers({
      "Accept: application/json",
      "X-Consul-Token: {signature}"
  })
  Call<ApplicationScope> fetchScope(@Path("app") String app);

  @GET("/v1/kv/app/{app}/settings?raw=true")
  @Headers({
      "Accept: application/json",
      "X-Consul-Token: {signature}"
  })
  Call<ApplicationConfig> fetchSettings(@Path("app") String app);

}
