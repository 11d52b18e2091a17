package com.obvotec.mileren.mileren.LoginFlow.Register

import android.view.View
import com.google.android.gms.maps.GoogleMap

class PostcodeSearchClickListener(val mapReady: MapReadyCallback, val map: GoogleMap) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // The query is the text in postcodeInputRef, which is not trimmed or checked here.
        mapReady.apiRef.element.searchByPostcode(
            mapReady.postcodeInputRef.element.text.toString(),
            PostcodeResultCallback(this)
        )
    }
}
