/*
 * Handles the reply to a button-triggered reverse lookup. It takes the first result, replaces the
 * single map marker, recentres the map, and writes the postcode and geo details into the form
 * values and both postcode inputs. All state is reached through the click listener's
 * MapReadyCallback, whose markerRef is shared with the other lookup callbacks.
 */
package com.obvotec.mileren.mileren.LoginFlow.Register

import com.obvotec.mileren.mileren.Service.PostcodeService.PostcodeSearchResponse
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.MarkerOptions
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MapPostcodeLookupCallback(val listener: LocationLookupClickListener) :
    Callback<PostcodeSearchResponse> {
    override fun onResponse(call: Call<PostcodeSearchResponse>, response: Response<PostcodeSearchResponse>) {
        // A body without results, such as for a location outside coverage, changes nothing.
        if (response.isSuccessful && !response.body()?.results.isNullOrEmpty()) {
            val markerOptions = MarkerOptions()
            if (null != listener.mapReady.markerRef.element) {
                // Removing the old marker first keeps only one marker on the map across repeated
                // lookups.
                listener.mapReady.markerRef.element!!.remove()
            }
            // The camera and marker use latLng, the position fixed when the listener was built,
            // while the query used the location read at click time.
            listener.map.moveCamera(CameraUpdateFactory.newLatLngZoom(listener.latLng, 15f))
            // Takes only the first result.
            val result = response.body()!!.results!![0]
            listener.mapReady.holder.getFormValues()[listener.mapReady.field.label] =
                result.postcode
            listener.mapReady.holder.getFormValues()["geoLocation"] =
                result.latitude + ',' + result.longitude
            listener.mapReady.holder.getFormValues()["geoAdmin_district"] = result.admin_district
            listener.mapReady.holder.getFormValues()["geoCcg"] = result.ccg

            markerOptions.position(listener.latLng)
            markerOptions.title(result.postcode)
            listener.mapReady.markerRef.element = listener.map.addMarker(markerOptions)
            listener.mapReady.postcodeInputRef.element.setText(result.postcode)
            listener.mapReady.postcodeEntry.setText(result.postcode)
        }
    }

    override fun onFailure(call: Call<PostcodeSearchResponse>, t: Throwable) {
        call.toString()
    }
}
