/*
 * Sends authentication and sign-in requests through the AuthService that the base
 * DiscoverableServiceManager hands to withService. Both public methods take the same path: build a
 * body object, serialise it to JSON, wrap it as a text/plain request body, attach a Basic
 * Authorization header from the application scope's credentials, and enqueue the Retrofit call for
 * the caller's callback.
 */
package com.obvotec.mileren.mileren.Service.AuthenticatorService

import android.util.Base64

import com.obvotec.mileren.mileren.MilerenApplication
import com.obvotec.mileren.mileren.discovery.DiscoverableServiceManager

import com.google.gson.Gson

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Call
import retrofit2.Callback

class AuthenticatorService(application: MilerenApplication) : DiscoverableServiceManager<AuthService>(application, AuthService::class.java) {

    override fun getServiceName(): String {
        return "papi"
    }

    // Basic auth header built from the encoded service credentials
    private fun buildAuthorization(): String {
        // Throws a NullPointerException if the application has no scope; NO_WRAP keeps the encoded
        // value on one line so the header holds no line breaks.
        return "Basic " + Base64.encodeToString(this.application.getApplicationScope()!!.getCredentials().toByteArray(), Base64.NO_WRAP)
    }

    public fun authenticate(authCallBody: AuthCallBody, callback: Callback<AuthResponse>) {
        this.withService {
            // Each call serialises with a new Gson instance, so no serializer state is shared
            // between calls.
            var bodyString = Gson().toJson(authCallBody)
            var body = bodyString.toRequestBody("text/plain".toMediaTypeOrNull());
            var authHeader = this.buildAuthorization()
            val authorizeCall: Call<AuthResponse> = it.validateCredentials(
                authHeader,
                body
            )
            // enqueue returns at once, and the callback is called later with either the response
            // or a failure.
            authorizeCall.enqueue(callback)
        }
    }

    public fun signIn(username: String, callback: Callback<SignInResponse>) {
        this.withService {
            // The second argument is "android/" plus the scope name, so a name of "tablet" gives
            // "android/tablet".
            var signInBody = SignInCallBody(username, "android/" + this.application.getApplicationScope()!!.getName())
            var bodyString = Gson().toJson(signInBody)
            var body = bodyString.toRequestBody("text/plain".toMediaTypeOrNull());
            var authHeader = this.buildAuthorization()
            val authorizeCall: Call<SignInResponse> = it.signIn(
                authHeader,
                body
            )
            authorizeCall.enqueue(callback)
        }
    }
}
