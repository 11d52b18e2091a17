/*
 * Holds a username and password nested under a params object, as the payload for a credential
 * check. @Keep shields both classes from code shrinking, so their field names stay available for
 * reflection-based serialization.
 */
package com.obvotec.mileren.mileren.Service.AuthenticatorService;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class AuthCallBody {
    private Body params;

    /**
     * An inner, non-static class, so each Body is tied to an outer instance; the outer constructor
     * creates it.
     */
    @Keep
    public final class Body {
        private String username;
        private String password;

        public Body(String username, String password) {
            // Both arguments must be non-null, and a null throws before any field is set. The
            // setters keep the same rule.
            Intrinsics.checkParameterIsNotNull(username, "username");
            Intrinsics.checkParameterIsNotNull(password, "password");
            this.username = username;
            this.password = password;
        }

        public final String getUsername() {
            return username;
        }

        public final String getPassword() {
            return password;
        }

        public final void setUsername(String username) {
            Intrinsics.checkParameterIsNotNull(username, "<set-?>");
            this.username = username;
        }

        public final void setPassword(String password) {
            Intrinsics.checkParameterIsNotNull(password, "<set-?>");
            this.password = password;
        }
    }

    public AuthCallBody(String userName, String password) {
        Intrinsics.checkParameterIsNotNull(userName, "userName");
        Intrinsics.checkParameterIsNotNull(password, "password");
        this.params = new Body(userName, password);
    }

    public final Body getParams() {
        return this.params;
    }

    public final void setParams(Body params) {
        Intrinsics.checkParameterIsNotNull(params, "<set-?>");
        this.params = params;
    }
}
