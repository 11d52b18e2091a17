/*
 * Parsed reply to a download request, turning its host list, launch path and access token into
 * URLs for launching a course or fetching its package. Each URL builder picks a random host
 * through getUrlBase, then appends a path and a query that carries the token, so two calls on the
 * same object can point at different hosts. The string fields default to empty strings when the
 * reply leaves them out. hosts has no default, and its getters throw if it was never set.
 */
package com.obvotec.mileren.mileren.Service.CloudContent;

import android.net.Uri;

import androidx.annotation.Keep;

import com.obvotec.mileren.mileren.course.Course;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

@Keep
public final class ContentRequestResponse {
    public String[] hosts;
    private String ref = "";

    private String region = "";

    private String launch = "";

    private String token = "";

    /**
     * A new Random on each call picks an index from 0 to length minus 1; an empty hosts array
     * makes nextInt throw IllegalArgumentException.
     */
    private final String getUrlBase() {
        Random random = new Random();
        if (this.hosts == null) {
            Intrinsics.throwUninitializedPropertyAccessException("hosts");
            throw null;
        }
        return "https://" + this.hosts[random.nextInt(this.hosts.length)];
    }

    public final String getLaunchUrl() {
        // Joins https, a random host, launch unchanged and the token query, adding no separator
        // after the host, so launch supplies its own leading slash.
        return this.getUrlBase() + this.launch + this.getQueryString();
    }

    public final String getPackageUrl(Course item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        // Types other than tincan and scorm keep launch exactly as given.
        String fileName = this.launch;

        // Packaged course types are fetched as the zip instead of the bridge launch page.
        if (Intrinsics.areEqual(item.getType(), "tincan") ||
            Intrinsics.areEqual(item.getType(), "scorm")) {
            // Example: launch "x/.orbit/bridge/index.html?launch_path=story.html" with launchPath
            // "story.html" gives "x/story.html", then "x/package.zip". Every occurrence of
            // launchPath is replaced; an empty launchPath (a tincan item requested as "package.zip")
            // leaves the launch as it is.
            String bridgeless = StringsKt.replace(this.launch, ".orbit/bridge/index.html?launch_path=", "", false);
            String launchPath = item.getLaunchPath();
            // A tincan or scorm item without a launch path throws here.
            if (launchPath == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            fileName = launchPath.length() == 0 ? bridgeless : StringsKt.replace(bridgeless, launchPath, "package.zip", false);
        }
        return this.getUrlBase() + fileName + this.getQueryString();
    }

    public final String[] getHosts() {
        if (this.hosts == null) {
            Intrinsics.throwUninitializedPropertyAccessException("hosts");
        }
        return this.hosts;
    }

    public final void setHosts(String[] hosts) {
        Intrinsics.checkParameterIsNotNull(hosts, "<set-?>");
        this.hosts = hosts;
    }

    public final String getRef() {
        return this.ref;
    }

    public final void setRef(String ref) {
        Intrinsics.checkParameterIsNotNull(ref, "<set-?>");
        this.ref = ref;
    }

    public final String getRegion() {
        return this.region;
    }

    public final void setRegion(String region) {
        Intrinsics.checkParameterIsNotNull(region, "<set-?>");
        this.region = region;
    }

    public final String getLaunch() {
        return this.launch;
    }

    public final void setLaunch(String launch) {
        Intrinsics.checkParameterIsNotNull(launch, "<set-?>");
        this.launch = launch;
    }

    public final String getToken() {
        return this.token;
    }

    public final void setToken(String token) {
        Intrinsics.checkParameterIsNotNull(token, "<set-?>");
        this.token = token;
    }

    /**
     * Unlike getLaunchUrl, the token goes through appendQueryParameter, which percent-encodes it,
     * and no bypass_rewrite flag is added. The host is again chosen at random.
     */
    public final String getCourseUrl(Course item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        Uri.Builder uriBuilder = Uri.parse(this.getUrlBase() +
                this.launch).buildUpon();

        uriBuilder.appendQueryParameter("access_token", this.token);
        uriBuilder.build();
        String courseUrl = uriBuilder.toString();
        Intrinsics.checkExpressionValueIsNotNull(courseUrl, "uriBuilder.toString()");
        return courseUrl;
    }

    private final String getQueryString() {
        // The token is inserted as is, with no URL encoding.
        return "?access_token=" + this.token + "&bypass_rewrite=false";
    }
}
