/*
 * Runs the reverse postcode lookup again for the device location when the lookup button is tapped,
 * and hands the reply to MapPostcodeLookupCallback.
 */
package com.obvotec.mileren.mileren.LoginFlow.Register

import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

class LocationLookupClickListener(val mapReady: MapReadyCallback, val map: GoogleMap, val latLng: LatLng) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val location = mapReady.location.element
        // Longitude is passed first, both as text.
        mapReady.apiRef.element.searchByLocation(
            location!!.longitude.toString(),
            location.latitude.toString(),
            MapPostcodeLookupCallback(this)
        )
    }
}
