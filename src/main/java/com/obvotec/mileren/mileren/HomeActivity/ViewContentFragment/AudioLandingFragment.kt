/*
 * Audio version of the video landing screen, reusing the parent fragment's fields: it loads the
 * catalogue item named by the "catalogueItemId" argument from the activity's realm database, sets
 * the resume position from that item's saved time, and uses a notification bottom sheet as its
 * custom UI.
 */
package com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.CustomUi.NotificationBottomSheet
import com.obvotec.mileren.mileren.LayoutIds
import com.google.android.exoplayer2.ui.PlayerNotificationManager

class AudioLandingFragment : VideoLandingFragment(){
    companion object {
        private const val CATALOGUE_ITEM_ID_KEY = "catalogueItemId"
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val realm = (activity as BaseActivity).realmDB
        val view =  inflater.inflate(LayoutIds.fragmentAudioLanding, container, false)
        // Requires the arguments bundle to hold the id as a String, and the lookup must find the
        // item, because the next line dereferences content with !!.
        content = realm!!.getCatalogueItem(arguments!!.getSerializable(CATALOGUE_ITEM_ID_KEY) as String)
        PlayerNotificationManager(activity!!, "exoplayer-notifications", 1,  PlaybackDescriptionAdapter(this, content!!))
        // The saved time is read for this activity and must be non-null.
        startPositionSeconds = content?.getSavedTime(activity!!)!!
        customUi = NotificationBottomSheet()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
