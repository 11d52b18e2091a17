/*
 * Binds Module records as notification rows in the platform's two-line layout. The description is
 * the message, the subtitle is the date, the footer is a content reference and primaryKey is the
 * record key. Clicks go through HomeActivity's Realm helper and its content opener.
 */
package com.obvotec.mileren.mileren.HomeActivity.NotificationFragment

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity
import com.obvotec.mileren.mileren.model.Module

/**
 * The stored push messages: the message, and the date it came. Unread ones are bold; a tap marks
 * the message read and opens the item it refers to, if any.
 */
class NotificationListAdapter(private val notifications: ArrayList<Module>, private val context: Context) :
    RecyclerView.Adapter<NotificationListAdapter.NotificationHolder>() {

    class NotificationHolder(view: View) : RecyclerView.ViewHolder(view) {
        val messageView: TextView = view.findViewById(android.R.id.text1)
        val dateView: TextView = view.findViewById(android.R.id.text2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationHolder {
        return NotificationHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))
    }

    override fun onBindViewHolder(holder: NotificationHolder, position: Int) {
        val notification = notifications[position]
        holder.messageView.text = notification.description
        // Both typefaces are set explicitly, because a recycled row may still be bold from an
        // earlier unread item.
        holder.messageView.setTypeface(null, if (notification.isRead) Typeface.NORMAL else Typeface.BOLD)
        holder.dateView.text = notification.subtitle
        // Key and reference are captured at bind time, so the click acts on this row's record even
        // if the list changes later.
        val key = notification.primaryKey
        val contentRef = notification.footer
        holder.itemView.setOnClickListener {
            val homeActivity = context as HomeActivity
            homeActivity.realmDB!!.openNotification(key)
            // An empty footer means the notification opens nothing, but the message is still
            // marked read.
            if (contentRef.isNotEmpty()) {
                homeActivity.openContentItem(contentRef)
            }
        }
    }

    override fun getItemCount(): Int {
        return notifications.size
    }
}
