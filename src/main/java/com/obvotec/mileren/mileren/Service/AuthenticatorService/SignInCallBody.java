/*
 * Holds a username and platform nested under a params object, as a sign-in payload. @Keep keeps
 * both classes and their field names through code shrinking for reflection-based serialization.
 */
package com.obvotec.mileren.mileren.Service.AuthenticatorService;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class SignInCallBody {
    private Body params;

    /**
     * An inner, non-static class bound to an outer instance; the outer constructor builds it from
     * its own arguments.
     */
    @Keep
    public final class Body {
        private String username;
        private String platform;

        public Body(String username, String platform) {
            // A null username or platform throws before either field is set, and the setters
            // enforce the same rule.
            Intrinsics.checkParameterIsNotNull(username, "username");
            Intrinsics.checkParameterIsNotNull(platform, "platform");
            this.username = username;
            this.platform = platform;
        }

        public final String getUsername() {
            return username;
        }

        public final String getPlatform() {
            return platform;
        }

        public final void setUsername(String username) {
            Intrinsics.checkParameterIsNotNull(username, "<set-?>");
            this.username = username;
        }

        public final void setPlatform(String platform) {
            Intrinsics.checkParameterIsNotNull(platform, "<set-?>");
            this.platform = platform;
        }
    }

    public SignInCallBody(String username, String platform) {
        Intrinsics.checkParameterIsNotNull(username, "username");
        Intrinsics.checkParameterIsNotNull(platform, "platform");
        this.params = new Body(username, platform);
    }

    public final Body getParams() {
        return this.params;
    }

    public final void setParams(Body params) {
        Intrinsics.checkParameterIsNotNull(params, "<set-?>");
        this.params = params;
    }
}
