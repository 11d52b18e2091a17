/*
 * Binds a list of Course items to RecyclerView rows, each with a title, description, thumbnail and
 * a download control. onBindViewHolder chooses the download icon or progress bar from the course's
 * download state. It greys out hidden rows and gives active rows a click handler, and wires the
 * download button to queue or delete a download. enableAllItems clears the hidden flag on all
 * items and redraws the whole list. The host activity is cast to HomeActivity for navigation and
 * for theme access, so the adapter only works inside that activity.
 */
package com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.ColorIds
import com.obvotec.mileren.mileren.DrawableResources
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity
import com.obvotec.mileren.mileren.LayoutIds
import com.obvotec.mileren.mileren.R
import com.obvotec.mileren.mileren.course.Course
import com.obvotec.mileren.mileren.course.ItemPrerequisite
import com.obvotec.mileren.mileren.download.DeleteFileTask
import com.obvotec.mileren.mileren.download.DownloadState
import com.squareup.picasso.Picasso

class ContentAdapter(contentList: ArrayList<Course>, preReqList: ArrayList<ItemPrerequisite>, activity: BaseActivity) : RecyclerView.Adapter<ContentAdapter.ContentViewHolder>() {
    /**
     * Holds the caller's list by reference, so hidden-flag changes made by enableAllItems also
     * show in that list.
     */
    private val items: ArrayList<Course> = contentList
    private val context: BaseActivity = activity
    /**
     * Assigned on each bind; the download click handler uses it to request a redraw.
     */
    private lateinit var adapter: ContentAdapter

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentViewHolder {
        return ContentViewHolder(LayoutInflater.from(parent.context).inflate(LayoutIds.contentItem, parent, false))
    }

    override fun getItemCount(): Int {
        return items.count()
    }

    /**
     * Unlocks the rows by clearing every item's hidden flag, then rebinds the full list so the
     * locked colours and listeners are replaced.
     */
    fun enableAllItems() {
        for (item in items) {
            item.setHidden(false)
        }

        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ContentViewHolder, position: Int) {
        // This is for mutator functions like notifyItemChanged
        adapter = this

        // Setup views
        val course = items[position]
        val titleImage = holder.titleImage
        val downloadButton = holder.downloadButton
        val downloadProgressBar = holder.progressBar
        val titleText = holder.titleText
        val descriptionText = holder.descriptionText
        if (items[position].friendlyType == "Audio") {
            val app = (context as HomeActivity).milerenApplication
            val theme = app.applicationTheme
            theme?.primaryColor
        }

        // Posted so the title's line count is read after layout; the description then gets
        // whatever is left of four lines.
        holder.titleText.post(MaxLinesRunnable(holder))

        if (course.isDownloadable()) {
            // The !! means a downloadable course with no download state throws here.
            if (course.getDownloadStateEnum()!! == DownloadState.DOWNLOADED) {
                downloadProgressBar.visibility = View.INVISIBLE
                downloadButton.background = context.resources.getDrawable(DrawableResources.downloadedIcon)
                downloadButton.visibility = View.VISIBLE
            } else if (items[position].getDownloadStateEnum()!! == DownloadState.QUEUED) {
                downloadButton.background = context.resources.getDrawable(DrawableResources.queuedIcon)
                downloadProgressBar.visibility = View.INVISIBLE
                downloadButton.visibility = View.VISIBLE
            } else if (items[position].getDownloadStateEnum()!! == DownloadState.PROCESSING || items[position].getDownloadStateEnum()!! == DownloadState.DOWNLOADING) {
                downloadButton.background = context.resources.getDrawable(DrawableResources.downloadingIcon)
                downloadButton.visibility = View.INVISIBLE
                downloadProgressBar.visibility = View.VISIBLE
            } else {
                downloadButton.background = context.resources.getDrawable(DrawableResources.defaultIcon)
                downloadProgressBar.visibility = View.INVISIBLE
                downloadButton.visibility = View.VISIBLE
            }
        } else {
            // Courses that can't be downloaded hide both views but keep their space.
            downloadButton.visibility = View.INVISIBLE
            downloadProgressBar.visibility = View.INVISIBLE
        }

        // Only the DEFAULT and DOWNLOADED states react to a tap; taps while QUEUED or in progress
        // do nothing. DEFAULT hands the course to the download manager, and DOWNLOADED starts a
        // DeleteFileTask on the course's content file.
        downloadButton.setOnClickListener {
            if (course.getDownloadStateEnum()!! == DownloadState.DEFAULT) {
                context.milerenApplication.downloadManager.addDownloadTask(course, false)
                adapter.notifyItemChanged(0)
            } else if (course.getDownloadStateEnum()!! == DownloadState.DOWNLOADED) {
                val deleteTask = DeleteFileTask(context)
                deleteTask.execute(course.getContentFilePath(context), course)
            }
        }

        // Hidden rows are drawn greyed and tinted. A click only shows the locked dialog when the
        // enrolment text isn't "Not enrolled"; otherwise the click listener is cleared.
        if (course.isHidden()) {
            titleText.setTextColor(context.resources.getColor(ColorIds.disabledText, null))
            descriptionText.setTextColor(context.resources.getColor(ColorIds.disabledText, null))
            titleImage.setColorFilter(context.resources.getColor(ColorIds.lockedTint, null))
            // Dimmed to a quarter opacity, yet the button's tap handler set above stays active on
            // hidden rows.
            downloadButton.alpha = 0.25f
            if (course.getEnrolmentDisplayText() != "Not enrolled") {
                holder.rootView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        showLockedDialog()
                    }
                })
            } else {
                holder.rootView.setOnClickListener(null)
            }
        } else {
            titleText.setTextColor(context.resources.getColor(ColorIds.defaultText, null))
            descriptionText.setTextColor(context.resources.getColor(ColorIds.defaultText, null))
            titleImage.clearColorFilter()
            downloadButton.alpha = 1f
            // The handler reads items[position] at click time, using the position captured when
            // the row was bound.
            holder.rootView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    (context as HomeActivity).homeController.navigateToItem(items[position], true)
                }
            })
        }

        // Set view content
        titleText.text = course.name

        if (descriptionText.text != course) {
            descriptionText.text = course.getDescription()
        }

        // The thumbnail loads asynchronously, resized to 200 by 150 and cropped around its centre
        // to fill the image view.
        val picassoInstance = Picasso.get()
        val requestCreator = picassoInstance.load(course.thumbnailUrl)
        requestCreator.resize(200, 150)
        requestCreator.centerCrop()
        requestCreator.into(titleImage)
    }


    /**
     * Looks up the row's child views once when it is created, so later rebinds reuse them instead
     * of searching again.
     */
    class ContentViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val titleText = itemView.findViewById<View>(R.id.titleText) as TextView
        val descriptionText = itemView.findViewById<View>(R.id.descriptionText) as TextView
        val titleImage = itemView.findViewById<View>(R.id.titleImage) as ImageView
        val downloadButton = itemView.findViewById<View>(R.id.download_btn) as ImageView
        val progressBar = itemView.findViewById<View>(R.id.download_progressbar) as ProgressBar
    }

    /**
     * Built on each call; the dialog can be cancelled, and its OK button cancels it through the
     * shared CancelClickListener.
     */
    private fun showLockedDialog() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Locked")
        builder.setMessage("You must first complete the previous item")
        builder.setCancelable(true)
        builder.setPositiveButton("OK", CancelClickListener)
        val dialog = builder.create()
        dialog.show()
    }
}
