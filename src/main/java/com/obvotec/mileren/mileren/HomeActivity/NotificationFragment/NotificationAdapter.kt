/*
 * Each tap builds a new ContentUrlService and requests that attachment's launch URL. When the URL
 * arrives, the callback starts an ACTION_VIEW intent, so the system chooses the app that opens it.
 */
package com.obvotec.mileren.mileren.HomeActivity.NotificationFragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvotec.mileren.mileren.MilerenApplication
import com.obvotec.mileren.mileren.Service.CloudContent.ContentUrlService
import com.obvotec.mileren.mileren.Service.CloudContent.ContentRequestResponse
import com.obvotec.mileren.mileren.Service.CloudContent.DownloadCallback
import com.obvotec.mileren.mileren.course.Course
import com.obvotec.mileren.mileren.model.AppInfo

/**
 * The attachment rows of NotificationBottomSheet. A tap asks the content service for the
 * attachment's launch URL (ref = notificationId) and opens it.
 */
class NotificationAdapter(private val notificationId: String, private val attachments: List<AppInfo>,
                          private val context: Context) : RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    /**
     * Rows inflate with the adapter's own context rather than the parent's. The cast to TextView
     * relies on simple_list_item_1 having a TextView as its root.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun getItemCount(): Int = attachments.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val attachment = attachments[position]
        holder.textView.text = attachment.name
        holder.textView.setOnClickListener {
            // The application context must be a MilerenApplication, or this cast throws on tap.
            ContentUrlService(context.applicationContext as MilerenApplication)
                    .requestLaunchUrl(attachment.name, attachment.launchPath, notificationId, object : DownloadCallback {
                        // Only the launch URL is used here, so the item callback does nothing.
                        override fun onItemReady(item: Course, requestResult: ContentRequestResponse) {}

                        override fun onLaunchUrlReady(courseName: String, url: String, requestResult: ContentRequestResponse) {
                            // NEW_TASK is needed because the context need not be an activity, and
                            // starting an activity from a non-activity context requires it.
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                        }
                    })
        }
    }
}
