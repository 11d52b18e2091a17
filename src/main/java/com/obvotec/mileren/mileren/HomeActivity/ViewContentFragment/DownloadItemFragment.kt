/*
 * Shows download progress for one catalogue item and leaves the screen when the download finishes.
 * onCreateView loads the item by its id argument, and onViewCreated shows its name, tints the
 * progress bar with the theme's primary colour and wires the back button. Between onStart and
 * onStop, a local broadcast receiver listens for item status updates. It passes progress for this
 * item to updateProgress, which navigates back at 100%.
 */
package com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.IdResources
import com.obvotec.mileren.mileren.LayoutIds
import com.obvotec.mileren.mileren.course.Course
import com.obvotec.mileren.mileren.download.ColorParser
import com.obvotec.mileren.mileren.download.DownloadManager

class DownloadItemFragment : Fragment() {
    companion object {
        private const val CATALOGUE_ITEM_ID_KEY = "catalogueItemId"
    }

    /**
     * A new receiver is created in each onStart and unregistered in onStop, so updates arrive only
     * while the fragment is started.
     */
    lateinit var progressUpdateReceiver : BroadcastReceiver
    lateinit var progressBar : ProgressBar

    var item : Course? = null
        private set
    /**
     * Reset in onStart so that only one back navigation happens per started period.
     */
    private var downloadHandled = false

    override fun onStart() {
        super.onStart()
        progressUpdateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context : Context, intent: Intent) {
                val id = intent.getStringExtra("id")
                // Ids are compared ignoring case, and broadcasts for other items are ignored.
                if (id.equals(item!!.id!!, true)) {
                    // A broadcast without a progress extra counts as 0.
                    val progress = intent.getIntExtra("progress", 0)
                    updateProgress(progress)
                }
            }
        }

        val filter = IntentFilter()
        filter.addAction(DownloadManager.ACTION_ITEM_STATUS_UPDATE)
        LocalBroadcastManager.getInstance(context!!).registerReceiver(progressUpdateReceiver, filter)

        downloadHandled = false
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(progressUpdateReceiver)
    }

    fun updateProgress(progress : Int) {
        progressBar.progress = progress
        // Example: updates of 40, 100, 100 move the bar each time, but only the first 100 sets
        // editProfile and goes back. The second only sets the bar.
        if (progress >= 100 && !downloadHandled) {
            (activity as BaseActivity).editProfile = true
            (activity as BaseActivity).onBackPressed()
            downloadHandled = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val backButton = view.findViewById<TextView>(IdResources.backButton)
        val downloadingText = view.findViewById<TextView>(IdResources.downloadingText)
        progressBar = view.findViewById(IdResources.progressBar)

        val theme = (activity as BaseActivity).milerenApplication.applicationTheme
        val primaryColor = theme?.primaryColor

        downloadingText.text = item!!.name!!
        // SRC_IN replaces the drawable's colour with the theme colour; primaryColor must be
        // non-null.
        progressBar.progressDrawable.setColorFilter(
                ColorParser.parseRgba(primaryColor!!), PorterDuff.Mode.SRC_IN)

        // The item's download state is reset before leaving, so cancelling does not keep the
        // partial download.
        backButton.setOnClickListener {
            (activity as BaseActivity).milerenApplication.downloadManager!!.resetItem(item!!)
            (activity as BaseActivity).onBackPressed()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view =  inflater.inflate(LayoutIds.fragmentDownloadItem, container, false)
        // The id is stored as a Serializable and must be a String.
        val itemId = arguments!!.getSerializable(CATALOGUE_ITEM_ID_KEY) as String
        val realm = (activity as BaseActivity).realmDB
        item = realm!!.getCatalogueItem(itemId)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
