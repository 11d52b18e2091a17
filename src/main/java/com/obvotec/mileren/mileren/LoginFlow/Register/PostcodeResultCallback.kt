/*
 * Handles the reply to a typed postcode search. A successful reply carries a single result whose
 * text coordinates are parsed to place the shared marker and centre the map at zoom 15. Its
 * postcode and geo details go into the form values and the display input. Any other HTTP status
 * shows a "not found" alert.
 */
package com.obvotec.mileren.mileren.LoginFlow.Register

import android.app.AlertDialog
import com.obvotec.mileren.mileren.Service.PostcodeService.PostcodeResult
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PostcodeResultCallback(val listener: PostcodeSearchClickListener): Callback<PostcodeResult> {
    override fun onResponse(call: Call<PostcodeResult>, response: Response<PostcodeResult>) {
        android.util.Log.i("POSTCODE","Serach API")
        val result = response.body()
        if(response.isSuccessful) {
            // Coordinates arrive as strings, so "51.5" becomes 51.5; the same strings are stored
            // joined with a comma in geoLocation below.
            val latLng = LatLng(
                result!!.results!!.latitude.toDoubleOrNull()!!,
                result.results!!.longitude.toDoubleOrNull()!!
            )
            val markerOptions = MarkerOptions()
            // Only one marker stays on the map, and it is shared with the reverse lookups through
            // markerRef.
            if (null != listener.mapReady.markerRef.element) {
                listener.mapReady.markerRef.element!!.remove()
            }
            listener.mapReady.holder.getFormValues()[listener.mapReady.field.label] = result.results!!.postcode
            listener.mapReady.holder.getFormValues()["geoLocation"] = result.results!!.latitude + ',' + result.results!!.longitude
            listener.mapReady.holder.getFormValues()["geoAdmin_district"] = result.results!!.admin_district
            listener.mapReady.holder.getFormValues()["geoCcg"] = result.results!!.ccg

            markerOptions.position(latLng)
            markerOptions.title(result.results!!.postcode)
            // Unlike the reverse lookups, postcodeInputRef is not overwritten, so the typed query
            // stays.
            listener.mapReady.markerRef.element = listener.map!!.addMarker(markerOptions)
            listener.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
            listener.mapReady.postcodeEntry.setText(result.results!!.postcode)
        }
        else{
            // Alert!
            val builder = AlertDialog.Builder(listener.mapReady.holder.context)
            // An error status, such as a postcode the service does not know, lands here, and the
            // alert offers only OK.
            builder.setTitle("Requested postcode not found")
            builder.setPositiveButton(android.R.string.ok, OkClickListener)
            builder.show()
        }
    }

    override fun onFailure(call: Call<PostcodeResult>, t: Throwable) {
        call.toString()
    }
}
