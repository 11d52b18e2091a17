package com.obvotec.mileren.mileren.Service.CloudContent

import android.util.Log

import com.obvotec.mileren.mileren.Data.Application.ApplicationScope

import d.d.e.e_2

import f.b0
import f.c0
import f.u
import f.v
import f.x

import i.b_2
import i.d_2
import i.s

class CloudContentService(hostName: String,
                              port: String,
                              applicationScope: ApplicationScope) {

    private inner class AuthInterceptor : u {
        override fun intercept(chain: u.a): c0 {
            val token = authorization
            val request = chain.b()
            val authorisedRequestBuilder = request.h()
                .c("Authorization", token)
            // Every request through this client gets the same header, taken from authorization
            // when the request runs.
            return chain.e(authorisedRequestBuilder.a())
        }
    }

    var authorization: String
        private set

    companion object {
        /**
         * Shared by all instances, so creating another CloudContentService replaces the host and
         * credentials used by every caller.
         */
        lateinit var retrofit: s
    }

    init {
        val httpClientBuilder: x.b_2 = x.b_2()
        httpClientBuilder.a(AuthInterceptor())
        httpClientBuilder.c()
        val okHttpClient = httpClientBuilder
            .c()

        authorization = applicationScope.getCredentials()
        // Basic auth header built from the encoded credentials
        authorization = "Basic " + d.d.b.a.a.a.a.a.a.a.a.o(authorization.toByteArray())

        val retrofitBuilder: s.b_2 = s.b_2()
        retrofitBuilder.b("https://" + hostName + "/")

        retrofitBuilder.a(i.x.a.a.f())
        retrofitBuilder.f(okHttpClient)
        retrofit = retrofitBuilder.d()
    }

    fun requestDownloadUrl(contentRequest: DownloadRequest, callback: d_2<ContentRequestResponse>): b_2<ContentRequestResponse> {
        var service = CloudContentService.retrofit.b(ContentApi::class.java)
        var body = GetDownloadURLBody(contentRequest.launch, contentRequest.ref)
        var bodyString = e_2().r(body);
        var body2 = b0.c(v.d("text/plain"), bodyString);
        // Logs the full request body in debug output.
        Log.d("API", bodyString)
        var call = service.requestDownload(body2);
        // The call is queued with the callback before being returned, so the caller gets a call
        // that is already running.
        call.x(callback)
        return call;
    }
}
