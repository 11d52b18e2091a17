/*
 * Wraps a Retrofit client for a postcode lookup service, with one lookup by coordinates and one by
 * postcode. Gson turns the JSON answers into PostcodeSearchResponse and PostcodeResult. Each
 * PostcodeApi instance builds its own Retrofit service once, when it is created. Both public
 * methods enqueue the call and return immediately, so results arrive only through the callback.
 */
package com.obvotec.mileren.mileren.Service.PostcodeService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Postcode lookups by location and by postcode; each call answers through its callback.
 */
class PostcodeApi {

    interface Service {
        /**
         * Relative path resolved against the base URL, with lon and lat sent as query parameters,
         * as in postcodes?lon=-1.5&lat=52.4.
         */
        @GET("postcodes")
        fun searchByLocation(@Query("lon") lon: String, @Query("lat") lat: String): Call<PostcodeSearchResponse>

        /**
         * The code is placed into the path segment, and Retrofit URL-encodes it, so a postcode
         * containing a space is still a valid path.
         */
        @GET("postcodes/{code}")
        fun searchByPostcode(@Path("code") code: String): Call<PostcodeResult>
    }

    private val service: Service = Retrofit.Builder()
        .baseUrl("https://postcodes.example/")
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(Service::class.java)

    fun searchByLocation(lon: String, lat: String, callback: Callback<PostcodeSearchResponse>) {
        // Runs asynchronously; on Android, Retrofit delivers onResponse or onFailure on the main
        // thread.
        service.searchByLocation(lon, lat).enqueue(callback)
    }

    fun searchByPostcode(code: String, callback: Callback<PostcodeResult>) {
        service.searchByPostcode(code).enqueue(callback)
    }
}
