package com.obvotec.mileren.mileren.Service.AuthenticatorService

import com.obvotec.mileren.mileren.MilerenApplication
import com.obvotec.mileren.mileren.discovery.DiscoverableServiceManager

import d.d.e.e_2

import f.b0
import f.v

import i.b_2
import i.d_2

class AuthenticatorService(application: MilerenApplication) : DiscoverableServiceManager<AuthService>(application, AuthService::class.java) {

    override fun getServiceName(): String {
        return "papi"
    }

    // Basic auth header built from the encoded service credentials
    private fun buildAuthorization(): String {
        // Credentials are read from the service scope on every call, so a change to them applies
        // to the next request; a null scope throws here.
        return "Basic " + d.d.b.a.a.a.a.a.a.a.a.o(this.application.getServiceScope()!!.getCredentials().toByteArray())
    }

    public fun authenticate(authCallBody: AuthCallBody, callback: d_2<AuthResponse>) {
        this.withService {
            // Each call serialises with a new e_2 instance, so no serializer state is shared
            // between calls.
            var bodyString = e_2().r(authCallBody)
            // The JSON is sent as a text/plain body rather than as a JSON media type.
            var body = b0.c(v.d("text/plain"), bodyString);
            var authHeader = this.buildAuthorization()
            val authorizeCall: b_2<AuthResponse> = it.validateCredentials(
                authHeader,
                body
            )
            authorizeCall.x(callback)
        }
    }

    public fun signIn(username: String, callback: d_2<SignInResponse>) {
        this.withService {
            // The app field joins the fixed prefix "android/" with the app scope name, for example
            // "android/" plus "Demo" gives "android/Demo".
            var signInBody = SignInCallBody(uid = username, app = "android/" + this.application.getAppScope()!!.getName())
            var bodyString = e_2().r(signInBody)
            var body = b0.c(v.d("text/plain"), bodyString);
            var authHeader = this.buildAuthorization()
            val authorizeCall: b_2<SignInResponse> = it.signIn(
                authHeader,
                body
            )
            authorizeCall.x(callback)
        }
    }
}
