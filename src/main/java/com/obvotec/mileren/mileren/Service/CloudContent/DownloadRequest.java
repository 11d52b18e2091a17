/*
 * Request payload naming the content to grant: a launch path and a ref holding the course id,
 * serialized under the keys launch and ref.
 */
package com.obvotec.mileren.mileren.Service.CloudContent;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadRequest {

    /**
     * All four arguments must be non-null, and each check throws before any field is set.
     */
    public DownloadRequest(String ipAddress, String launch, String scope, String ref) {
        Intrinsics.checkParameterIsNotNull(ipAddress, "ipAddress");
        Intrinsics.checkParameterIsNotNull(launch, "launch");
        Intrinsics.checkParameterIsNotNull(scope, "scope");
        Intrinsics.checkParameterIsNotNull(ref, "ref");
        // The empty-string defaults are overwritten at once by the checked arguments, so neither
        // field is ever null.
        this.launch = "";
        this.ref = "";
        this.launch = launch;
        this.ref = ref;
    }

    public DownloadRequest(String launch, String ref) {
        Intrinsics.checkParameterIsNotNull(launch, "launch");
        Intrinsics.checkParameterIsNotNull(ref, "ref");
        this.launch = "";
        this.ref = "";
        this.launch = launch;
        this.ref = ref;
    }

    @SerializedName("launch")
    private String launch;
    @SerializedName("ref")
    private String ref;

    public final String getLaunch() {
        return this.launch;
    }

    public final String getRef() {
        return this.ref;
    }
}
