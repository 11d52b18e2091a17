/*
 * Maps an attached app's JSON to a name and a launch path, with Gson also accepting filename for
 * name and id for launchPath. Both start as empty strings.
 */
package com.obvotec.mileren.mileren.model;

import com.google.gson.annotations.SerializedName;

public final class AppInfo {
    @SerializedName(value = "name", alternate = {"filename"})
    private String name = "";

    @SerializedName(value = "launchPath", alternate = {"id"})
    private String launchPath = "";

    public final String getLaunchPath() {
        return this.launchPath;
    }

    public final String getName() {
        return this.name;
    }
}
