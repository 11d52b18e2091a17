/*
 * Holds the status code and message read from a JSON response, which Gson fills through the
 * annotated field names.
 */
package com.obvotec.mileren.mileren.Service.PAPIEndpoint;

import com.google.gson.annotations.SerializedName;

public final class ApiResponse {

    @SerializedName("status")
    private int status;

    @SerializedName("message")
    private String message;

    public final int getStatus() {
        return this.status;
    }

    public final String getMessage() {
        return this.message;
    }

}
