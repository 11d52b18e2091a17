/*
 * Maps the JSON keys uid, ref and status to fields through Gson; each getter turns a null field
 * into an empty string.
 */
package com.obvotec.mileren.mileren.Service.PAPIEndpoint

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class UpdateSessionEnrolmentParams(
    @SerializedName("uid") private val _userId: String?,
    @SerializedName("ref") private val _sessionId: String?,
    @SerializedName("status") private val _status: String?) {

    companion object {
        /**
         * These are the values for the status field when enrolling in or leaving a session.
         */
        const val ENROL_STATUS = "Enrolled"
        const val UNENROL_STATUS = "NotEnrolled"
    }

    val userId: String
        get() = _userId ?: ""

    val sessionId: String
        get() = _sessionId ?: ""

    val status: String
        get() = _status ?: ""

}
