/*
 * Sets up a registration map once it is ready. With a known device location it looks up the
 * postcode for those coordinates, and a search button looks up coordinates for a typed postcode.
 * Each successful lookup replaces the marker held in marker with one titled by the postcode, and
 * writes the postcode and its geographic details into postcodeFields. It also copies the postcode
 * into the input views. All lookups go through the PostcodeApi in postcodeApi and answer through
 * asynchronous Retrofit callbacks, so the map and fields change only when a response arrives.
 */
package com.obvotec.mileren.mileren.LoginFlow.Register

import android.app.AlertDialog
import android.content.DialogInterface
import android.location.Location
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import com.obvotec.mileren.mileren.Service.PostcodeService.PostcodeApi
import com.obvotec.mileren.mileren.Service.PostcodeService.PostcodeResult
import com.obvotec.mileren.mileren.Service.PostcodeService.PostcodeSearchResponse
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.textfield.TextInputEditText
import kotlin.jvm.internal.Ref
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PostcodeMapReadyCallback(private val holder: FieldViewHolder,
                                private val location: Ref.ObjectRef<Location?>,
                                private val postcodeApi: Ref.ObjectRef<PostcodeApi>,
                                private val marker: Ref.ObjectRef<Marker?>,
                                private val postcodeFields: Ref.ObjectRef<LinkedHashMap<String, Any>>,
                                private val definition: FieldDefinition,
                                private val postcodeInputRef: Ref.ObjectRef<TextInputEditText>,
                                private val postcodeText: TextInputEditText,
                                private val locationButtonRef : Ref.ObjectRef<AppCompatImageButton>,
                                private val searchButtonRef : Ref.ObjectRef<AppCompatImageButton>) : OnMapReadyCallback {
    /**
     * The location-based lookup and the location button are set up only when a location is known
     * at this moment; the postcode search button is wired in every case.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        if (location.element != null) {
            val latLng =
                LatLng(location.element!!.latitude, location.element!!.longitude)
            // Coordinates are sent to the API as strings, longitude before latitude.
            postcodeApi.element.searchByLocation(
                location.element!!.longitude.toString(),
                location.element!!.latitude.toString(),
                object : Callback<PostcodeSearchResponse> {
                    override fun onResponse(
                        call: Call<PostcodeSearchResponse>,
                        response: Response<PostcodeSearchResponse>
                    ) {
                        // A body without results, such as for a location outside coverage,
                        // leaves the fields and marker unchanged.
                        if (response.isSuccessful && !response.body()?.results.isNullOrEmpty()) {
                            // Removes the marker from an earlier lookup before the new one is
                            // added.
                            marker.element?.remove()
                            // Only the first result is used.
                            val data = response.body()!!.results
                            // The postcode is stored twice, once under the field's label and once
                            // under "postCode".
                            postcodeFields.element[definition.label] =
                                data?.get(0)!!.postcode
                            postcodeFields.element["postCode"] = data?.get(0)!!.postcode
                            // Latitude and longitude are joined as text, so "51.5" and "-0.12"
                            // give "51.5,-0.12".
                            postcodeFields.element["geoLocation"] = data?.get(0)!!.latitude + "," + data?.get(0)!!.longitude
                            postcodeFields.element["geoAdmin_district"] = data?.get(0)!!.admin_district
                            postcodeFields.element["geoCcg"] = data?.get(0)!!.ccg
                            val markerOptions = MarkerOptions()
                            // The marker goes at the device location, not at the coordinates
                            // returned with the postcode.
                            markerOptions.position(latLng)
                            markerOptions.title(
                                data?.get(0)!!.postcode
                            )
                            marker.element = googleMap.addMarker(markerOptions)
                            // The postcode goes into both the input held in postcodeInputRef and
                            // postcodeText.
                            postcodeInputRef.element.setText(data?.get(0)!!.postcode)
                            postcodeText.setText(data?.get(0)!!.postcode)
                        }
                    }

                    // A failed request leaves the map, fields and inputs unchanged.
                    override fun onFailure(
                        call: Call<PostcodeSearchResponse>,
                        t: Throwable
                    ) {
                        call.toString()
                    }
                })
            // The camera moves to the device location at zoom 15 right away, without waiting for
            // the lookup to answer.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f))

            // Repeats the location lookup on each tap. The request reads location.element when
            // tapped, while the camera and marker use latLng taken when the map became ready.
            locationButtonRef.element.setOnClickListener(View.OnClickListener {
                postcodeApi.element.searchByLocation(
                    location.element!!.longitude.toString(),
                    location.element!!.latitude.toString(),
                    object : Callback<PostcodeSearchResponse> {
                        override fun onResponse(
                            call: Call<PostcodeSearchResponse>,
                            response: Response<PostcodeSearchResponse>
                        ) {
                            if (response.isSuccessful && !response.body()?.results.isNullOrEmpty()) {
                                marker.element?.remove()
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f))
                                val data = response.body()!!.results
                                postcodeFields.element[definition.label] =
                                    data?.get(0)!!.postcode
                                postcodeFields.element["postCode"] = data?.get(0)!!.postcode
                                postcodeFields.element["geoLocation"] = data?.get(0)!!.latitude + "," + data?.get(0)!!.longitude
                                postcodeFields.element["geoAdmin_district"] = data?.get(0)!!.admin_district
                                postcodeFields.element["geoCcg"] = data?.get(0)!!.ccg
                                val markerOptions = MarkerOptions()
                                markerOptions.position(latLng)
                                markerOptions.title(
                                    data?.get(0)!!.postcode
                                )
                                marker.element = googleMap.addMarker(markerOptions)
                                postcodeInputRef.element.setText(data?.get(0)!!.postcode)
                                postcodeText.setText(data?.get(0)!!.postcode)
                            }
                        }

                        override fun onFailure(
                            call: Call<PostcodeSearchResponse>,
                            t: Throwable
                        ) {
                            call.toString()
                        }
                    })
            })
        }
        // Searches for whatever text postcodeInputRef holds when the button is tapped.
        searchButtonRef.element.setOnClickListener(View.OnClickListener {
            postcodeApi.element.searchByPostcode(
                postcodeInputRef.element.text.toString(),
                object : Callback<PostcodeResult> {
                    override fun onResponse(
                        call: Call<PostcodeResult>,
                        response: Response<PostcodeResult>
                    ) {
                        Log.v("POOSTCODE", "postcode")
                        val result = response.body()
                        // An unsuccessful HTTP status shows the not-found alert and leaves the map
                        // and fields as they were.
                        if (response.isSuccessful) {
                            // Latitude and longitude arrive as text and are parsed to doubles for
                            // the map position, while the stored geoLocation keeps the original
                            // text.
                            val lat = result!!.results!!.latitude
                                .toDouble()
                            val lon = result.results!!.longitude
                                .toDouble()
                            print(lat)
                            print(lon)
                            Log.v("POOSTCODE", lat.toString())
                            Log.v("POOSTCODE", lon.toString())

                            val requestedLatLng = LatLng(lat, lon)
                            marker.element?.remove()

                            postcodeFields.element[definition.label] =
                                result.results!!.postcode
                            postcodeFields.element["postCode"] = result.results!!.postcode
                            postcodeFields.element["geoLocation"] = result.results!!.latitude + "," + result.results!!.longitude
                            postcodeFields.element["geoAdmin_district"] = result.results!!.admin_district
                            postcodeFields.element["geoCcg"] = result.results!!.ccg
                            val markerOptions = MarkerOptions()
                            markerOptions.position(requestedLatLng)
                            markerOptions.title(response.body()!!.results!!.postcode)
                            marker.element = googleMap.addMarker(markerOptions)
                            googleMap.moveCamera(
                                CameraUpdateFactory.newLatLngZoom(requestedLatLng, 15.0f)
                            )
                            // Only postcodeText is updated here; the search input keeps the text
                            // that was typed.
                            postcodeText.setText(response.body()!!.results!!.postcode)
                        } else {
                            val alertDialog = android.app.AlertDialog.Builder(holder.context)
                            alertDialog.setTitle("Requested postcode not found")
                            // The OK button has no extra handling, so pressing it only closes the
                            // alert.
                            alertDialog.setPositiveButton(android.R.string.ok,
                                DialogInterface.OnClickListener { dialog, which ->
                                })
                            alertDialog.show()
                        }
                    }

                    // Request failures are not reported to the user, and nothing on the map or in
                    // the fields changes.
                    override fun onFailure(
                        call: Call<PostcodeResult>,
                        t: Throwable
                    ) {
                        call.toString()
                    }
                })

        })
    }

}
