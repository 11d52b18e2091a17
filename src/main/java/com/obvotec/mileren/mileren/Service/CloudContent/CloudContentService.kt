/*
 * Requests content download URLs from an HTTPS host through Retrofit. The constructor builds an
 * OkHttpClient whose AuthInterceptor adds a Basic Authorization header to every request, then
 * stores a Retrofit on that client in the companion object. That Retrofit is shared, so each new
 * instance replaces it for all existing ones. requestDownloadUrl throws
 * UninitializedPropertyAccessException if no instance has been constructed yet.
 */
package com.obvotec.mileren.mileren.Service.CloudContent

import android.util.Base64
import android.util.Log

import com.obvotec.mileren.mileren.Data.Application.ApplicationScope

import com.google.gson.Gson

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CloudContentService(hostName: String,
                              port: String,
                              applicationScope: ApplicationScope) {

    private inner class AuthInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // Reads authorization when each request is sent, not when the interceptor is created,
            // so it sees the value assigned later in init.
            val token = authorization
            val request = chain.request()
            val authorisedRequestBuilder = request.newBuilder()
                .header("Authorization", token)
            return chain.proceed(authorisedRequestBuilder.build())
        }
    }

    var authorization: String
        private set

    companion object {
        lateinit var retrofit: Retrofit
    }

    init {
        val httpClientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
        httpClientBuilder.addInterceptor(AuthInterceptor())
        httpClientBuilder.build()
        val okHttpClient = httpClientBuilder
            .build()

        authorization = applicationScope.getCredentials()
        // Basic auth header built from the encoded credentials
        authorization = "Basic " + Base64.encodeToString(authorization.toByteArray(), Base64.NO_WRAP)

        val retrofitBuilder: Retrofit.Builder = Retrofit.Builder()
        retrofitBuilder.baseUrl("https://" + hostName + "/")

        retrofitBuilder.addConverterFactory(GsonConverterFactory.create())
        retrofitBuilder.client(okHttpClient)
        retrofit = retrofitBuilder.build()
    }

    fun requestDownloadUrl(contentRequest: DownloadRequest, callback: Callback<ContentRequestResponse>): Call<ContentRequestResponse> {
        var service = CloudContentService.retrofit.create(ContentApi::class.java)
        var body = GetDownloadURLBody(contentRequest.launch, contentRequest.ref)
        var bodyString = Gson().toJson(body);
        var requestBody = bodyString.toRequestBody("text/plain".toMediaTypeOrNull());
        Log.d("API", bodyString)
        // The call is both enqueued and returned so the caller can cancel it; a Retrofit call runs
        // only once, so executing it again fails.
        var call = service.requestDownload(requestBody);
        call.enqueue(callback)
        return call;
    }
}
