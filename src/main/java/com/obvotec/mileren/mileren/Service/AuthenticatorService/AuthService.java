/*
 * Retrofit interface for the two authentication endpoints. Each call sends an Authorization header
 * and a prebuilt request body, and returns a Call that has not yet been executed.
 */
package com.obvotec.mileren.mileren.Service.AuthenticatorService;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface AuthService {

    /**
     * The leading slash resolves the path from the host root of the base URL.
     */
    @POST("/SignIn")
    Call<SignInResponse> signIn(
            @Header("Authorization") String authToken,
            @Body RequestBody params
    );

    @POST("/ValidateCredentials")
    Call<AuthResponse> validateCredentials(
            @Header("Authorization") String token,
            @Body RequestBody params
    );
}
