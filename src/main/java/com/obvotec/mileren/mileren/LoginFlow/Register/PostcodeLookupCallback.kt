/*
 * Handles the reply to the first reverse postcode lookup, made when the map becomes ready. From
 * the first result it stores the postcode under the field's label, plus geoLocation,
 * geoAdmin_district and geoCcg, in the form values. It then swaps the shared marker for one at
 * latLng and fills both postcode inputs, leaving the camera where MapReadyCallback put it.
 */
package com.obvotec.mileren.mileren.LoginFlow.Register

import com.obvotec.mileren.mileren.Service.PostcodeService.PostcodeSearchResponse
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PostcodeLookupCallback(val mapReady: MapReadyCallback, val map: GoogleMap, val latLng: LatLng) :
    Callback<PostcodeSearchResponse> {
    override fun onResponse(call: Call<PostcodeSearchResponse>, response: Response<PostcodeSearchResponse>) {
        // A body without results, such as for a location outside coverage, changes nothing.
        if (response.isSuccessful && !response.body()?.results.isNullOrEmpty()) {
            val markerOptions = MarkerOptions()
            // The previous marker is removed so repeated lookups leave only one on the map.
            if (null != mapReady.markerRef.element) {
                mapReady.markerRef.element!!.remove()
            }

            // Only the first result is used.
            val result = response.body()!!.results!![0]
            mapReady.holder.getFormValues()[mapReady.field.label] = result.postcode
            // Example: latitude "51.5" and longitude "-0.12" are stored as "51.5,-0.12".
            mapReady.holder.getFormValues()["geoLocation"] = result.latitude + ',' + result.longitude
            mapReady.holder.getFormValues()["geoAdmin_district"] = result.admin_district
            mapReady.holder.getFormValues()["geoCcg"] = result.ccg

            markerOptions.position(latLng)
            markerOptions.title(result.postcode)
            mapReady.markerRef.element = map.addMarker(markerOptions)
            mapReady.postcodeInputRef.element.setText(result.postcode)
            mapReady.postcodeEntry.setText(result.postcode)
        }
    }

    override fun onFailure(call: Call<PostcodeSearchResponse>, t: Throwable) {
        call.toString()
    }
}
