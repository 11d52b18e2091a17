package com.obvotec.mileren.mileren.Service.PAPIEndpoint

import androidx.annotation.Keep

import d.d.e.w.c_2

@Keep
data class RegisterEventInterestBodyParams(
    @c_2("uid") private val _userId: String?,
    @c_2("ref") private val _eventId: String?) {

    /**
     * A missing or null uid reads as an empty string, never null.
     */
    val userId: String
        get() = _userId ?: ""

    val eventId: String
        get() = _eventId ?: ""

}
