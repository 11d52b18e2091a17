/*
 * Maps the JSON keys uid and ref to fields through Gson; each getter returns an empty string when
 * its field is null.
 */
package com.obvotec.mileren.mileren.Service.PAPIEndpoint

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class RegisterEventInterestBodyParams(
    @SerializedName("uid") private val _userId: String?,
    @SerializedName("ref") private val _eventId: String?) {

    val userId: String
        get() = _userId ?: ""

    val eventId: String
        get() = _eventId ?: ""

}
