/*
 * Sets up the registration map once it is ready. With a known device location it centres there,
 * starts a reverse postcode lookup and wires the lookup button; in every case it wires the
 * postcode search button. The Ref holders are shared with the listeners and callbacks it creates,
 * so a marker or location stored in one is seen by all of them.
 */
package com.obvotec.mileren.mileren.LoginFlow.Register

import android.location.Location
import androidx.appcompat.widget.AppCompatImageButton
import com.obvotec.mileren.mileren.Service.PostcodeService.PostcodeApi
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.textfield.TextInputEditText
import kotlin.jvm.internal.Ref

class MapReadyCallback(
    val holder: FieldViewHolder,
    val location: Ref.ObjectRef<Location?>,
    val apiRef: Ref.ObjectRef<PostcodeApi>,
    val markerRef: Ref.ObjectRef<Marker?>,
    val field: FieldDefinition,
    val postcodeInputRef: Ref.ObjectRef<TextInputEditText>,
    val postcodeEntry: TextInputEditText,
    val lookupButtonRef: Ref.ObjectRef<AppCompatImageButton>,
    val searchButtonRef: Ref.ObjectRef<AppCompatImageButton>
) : OnMapReadyCallback {
    override fun onMapReady(map: GoogleMap) {
        // If we have a location... zoom to the location
        if (null != location.element) {
            val location = this.location.element

            val currentPosition = LatLng(location!!.latitude, location.longitude)
            // The request is asynchronous, so the camera move below happens before the reply
            // arrives; PostcodeLookupCallback then only places the marker and fills the fields.
            apiRef.element.searchByLocation(
                location.longitude.toString(),
                location.latitude.toString(),
                PostcodeLookupCallback(
                    this, map,
                    currentPosition
                )
            )
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 15f))

            lookupButtonRef.element.setOnClickListener(
                LocationLookupClickListener(
                    this, map,
                    currentPosition
                )
            )

        }
        // Search is wired even when no location is known.
        searchButtonRef.element.setOnClickListener(
            PostcodeSearchClickListener(
                this,
                map
            )
        )

    }


}
