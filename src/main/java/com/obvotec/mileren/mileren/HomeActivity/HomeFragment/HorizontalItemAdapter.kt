/*
 * Each holder caches its image, title and detail views. Each bind loads the image through Picasso
 * and limits the detail text. A tap hands the item's action to HomeActivity's home controller.
 */
package com.obvotec.mileren.mileren.HomeActivity.HomeFragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity
import com.obvotec.mileren.mileren.IdResources
import com.obvotec.mileren.mileren.LayoutIds
import com.obvotec.mileren.mileren.course.Announcement
import com.squareup.picasso.Picasso

/**
 * One home section's items in a horizontal row; a tap runs the item's action.
 */
class HorizontalItemAdapter(private val items: ArrayList<Announcement>, private val context: Context) :
    RecyclerView.Adapter<HorizontalItemAdapter.ItemHolder>() {

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(IdResources.ANNOUNCEMENT_IMAGE)
        val titleView: TextView = view.findViewById(IdResources.CONTENT_TITLE)
        val descriptionView: TextView = view.findViewById(IdResources.CONTENT_DETAIL)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return ItemHolder(LayoutInflater.from(parent.context).inflate(LayoutIds.ANNOUNCEMENT_LIST_ITEM, parent, false))
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = items[position]
        // Picasso scales the image to 200 by 150 and crops the centre, so images of any aspect
        // fill the same frame.
        Picasso.get().load(item.image).resize(200, 150).centerCrop().into(holder.imageView)
        holder.titleView.text = item.title
        holder.descriptionView.text = item.detail
        // This is set on every bind so a recycled holder starts from 4 lines. post runs
        // HolderLinesRunnable from the view's message queue, after the text has been laid out.
        holder.descriptionView.maxLines = 4
        holder.descriptionView.post(HolderLinesRunnable(holder))
        // The cast requires the adapter's context to be a HomeActivity; any other context throws
        // ClassCastException on tap.
        holder.itemView.setOnClickListener {
            (context as HomeActivity).homeController.handleActionUri(item.action)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
