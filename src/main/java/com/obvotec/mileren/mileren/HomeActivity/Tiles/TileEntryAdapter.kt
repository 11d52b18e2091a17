/*
 * Shows a tile's announcements as cards in a RecyclerView, one per list entry in order, all
 * inflated from the same details-entry layout. bind loads the picture, trims title and detail
 * text, and sets transition names keyed by the announcement's ref. After layout it fits the
 * description into the lines left by the title. Only when the hosting fragment is a
 * TileDetailFragment does tapping the outer card report the announcement and its image view.
 */
package com.obvotec.mileren.mileren.HomeActivity.Tiles

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.obvotec.mileren.mileren.Data.Application.HomeTile
import com.obvotec.mileren.mileren.IdResources
import com.obvotec.mileren.mileren.LayoutIds
import com.obvotec.mileren.mileren.course.Announcement
import com.google.android.material.card.MaterialCardView
import com.squareup.picasso.Picasso

class TileEntryAdapter (private val fragment: Fragment?, private val homeTile: HomeTile,
    private val items: List<Announcement>): RecyclerView.Adapter<TileEntryAdapter.EntryViewHolder>() {

    class EntryViewHolder(view:View, homeTile: HomeTile, val fragment: Fragment?): RecyclerView.ViewHolder(view) {
        fun bind(item:Announcement) {

            // The image is resized to 200 by 150 pixels before display.
            Picasso.get().load(item.image)
                .resize(200, 150)
                .noFade()
                .into(itemView.findViewById<ImageView>(IdResources.titleImage))
            // Names are keyed by ref, e.g. a ref of 7 gives "image-7", "title-7" and "detail-7".
            itemView.findViewById<ImageView>(IdResources.titleImage).transitionName = "image-${item.ref}"

            // Titles over 64 characters keep only the first 64; the shortened text is written back
            // into the Announcement, so it stays shortened in the shared list.
            if (item.title.length > 64) {
                item.title = item.title.removeRange(64, item.title.length)
            }

            itemView.findViewById<TextView>(IdResources.titleText).text = item.title
            // The title may use the whole four-line budget; the description gets what remains.
            itemView.findViewById<TextView>(IdResources.titleText).maxLines = 4
            itemView.findViewById<TextView>(IdResources.titleText).transitionName = "title-${item.ref}"


            val descriptionId = IdResources.descriptionText
            itemView.findViewById<TextView>(descriptionId).transitionName = "detail-${item.ref}"
            itemView.findViewById<TextView>(descriptionId).ellipsize = TextUtils.TruncateAt.END

            // Runs after layout so the title's line count is known
            itemView.findViewById<TextView>(IdResources.titleText).post {

                // The detail is capped at 270 characters and, like the title, written back into
                // the Announcement.
                if (item.detail.length > 270) {
                    item.detail = item.detail.removeRange(270, item.detail.length)
                }

                // E.g. a title on 1 line leaves the description 3 lines, and a title on 4 lines
                // leaves 0.
                itemView.findViewById<TextView>(descriptionId).maxLines =
                    4 - itemView.findViewById<TextView>(IdResources.titleText).lineCount

                // With no line left, no text is set here; the description then shows nothing.
                if (itemView.findViewById<TextView>(descriptionId).maxLines > 0) {
                    itemView.findViewById<TextView>(descriptionId).text = item.detail
                }

                // The type check also smart-casts the fragment so onItemClick can be called; for
                // any other fragment or null, no listener is set.
                if (fragment is TileDetailFragment) {
                    if (itemView.findViewById<MaterialCardView>(IdResources.outerCard) != null) {
                        itemView.findViewById<MaterialCardView>(IdResources.outerCard).isClickable = true
                    }
                    itemView.findViewById<MaterialCardView>(IdResources.outerCard).setOnClickListener {
                        fragment.onItemClick(
                            item,
                            itemView.findViewById(IdResources.titleImage)
                        )
                    }
                }

            }
        }
    }

    override fun onBindViewHolder(holder: EntryViewHolder, position: Int) {
        // Positions map straight onto items, with no header offset.
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntryViewHolder {
        // viewType is ignored; every entry uses the details-entry layout.
        return EntryViewHolder(LayoutInflater.from(parent.context).inflate(LayoutIds.detailsEntry, parent, false), homeTile, fragment)
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
