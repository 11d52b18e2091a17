/*
 * Wraps a ref and a launch path in a params object, in the same nested shape as the authentication
 * payloads; @Keep preserves the field names through code shrinking.
 */
package com.obvotec.mileren.mileren.Service.CloudContent;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class GetDownloadURLBody {
    private GetDownloadURLBody.Body params;

    /**
     * An inner class bound to an outer instance, so it is built by the outer constructor or
     * through an outer object.
     */
    @Keep
    public final class Body {
        private String ref;
        private String launch;

        /**
         * Takes ref first, the reverse of the outer constructor's order.
         */
        public Body(String ref, String launch) {
            Intrinsics.checkParameterIsNotNull(ref, "ref");
            Intrinsics.checkParameterIsNotNull(launch, "launch");
            this.ref = ref;
            this.launch = launch;
        }

        public final String getRef() {
            return ref;
        }

        public final String getLaunch() {
            return launch;
        }

        public final void setRef(String ref) {
            Intrinsics.checkParameterIsNotNull(ref, "<set-?>");
            this.ref = ref;
        }

        public final void setLaunch(String launch) {
            Intrinsics.checkParameterIsNotNull(launch, "<set-?>");
            this.launch = launch;
        }
    }

    public GetDownloadURLBody(String launch, String ref) {
        Intrinsics.checkParameterIsNotNull(launch, "launch");
        Intrinsics.checkParameterIsNotNull(ref, "ref");
        // Reorders the arguments: launch and ref arrive in that order and go to Body as ref, then
        // launch. Passing them unswapped would store each value in the other's field.
        this.params = new GetDownloadURLBody.Body(ref, launch);
    }

    public final GetDownloadURLBody.Body getParams() {
        return this.params;
    }

    public final void setParams(GetDownloadURLBody.Body params) {
        Intrinsics.checkParameterIsNotNull(params, "<set-?>");
        this.params = params;
    }
}
