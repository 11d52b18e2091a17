package com.obvotec.mileren.mileren.LoginFlow.Register

import com.obvotec.mileren.mileren.Service.PostcodeService.PostcodeListResult
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.MarkerOptions
import i.b_2
import i.d_2
import i.r

class MapPostcodeLookupCallback(val listener: LocationLookupClickListener) :
    d_2<PostcodeListResult> {
    override fun a(call: b_2<PostcodeListResult>, response: r<PostcodeListResult>) {
        if (response.e()) {
            val markerOptions = MarkerOptions()
            if (null != listener.mapReady.markerRef.element) {
                listener.mapReady.markerRef.element!!.a()
            }
            // The camera recentres on the position captured at setup, not on the refreshed
            // location.
            listener.map.b(CameraUpdateFactory.newLatLngZoom(listener.latLng, 15f))
            // Takes only the first result; an empty list throws.
            val result = response.a()!!.results!![0]
            listener.mapReady.holder.getFormValues()[listener.mapReady.field.label] =
                result.postcode
            // For example, "51.5" and "-0.12" become "51.5,-0.12".
            listener.mapReady.holder.getFormValues()["geoLocation"] =
                result.latitude + ',' + result.longitude
            listener.mapReady.holder.getFormValues()["geoAdmin_district"] = result.admin_district
            listener.mapReady.holder.getFormValues()["geoCcg"] = result.ccg

            markerOptions.position(listener.latLng)
            markerOptions.u(result.postcode)
            listener.mapReady.markerRef.element = listener.map.addMarker(markerOptions)
            listener.mapReady.postcodeLabel.element.setText(result.postcode)
            listener.mapReady.postcodeEntry.setText(result.postcode)
        }
    }

    override fun b(call: b_2<PostcodeListResult>, t: Throwable) {
        // Network failures are ignored silently.
        call.toString()
    }
}
