package com.obvotec.mileren.mileren.util;

import java.io.Serializable;

/**
 * The tokens of an SSO sign-in: onStart keeps the id token, onStop the access token.
 */
public final class Callbacks implements Serializable {

    private String idToken;
    private String accessToken;

    public final void onStart(String callbackName) {
        this.idToken = callbackName;
    }

    public final void onStop(String callbackName) {
        this.accessToken = callbackName;
    }

    public final String getIdToken() {
        return this.idToken;
    }

    public final String getAccessToken() {
        return this.accessToken;
    }

}
