/*
 * Feeds the home screen's RecyclerView: adapter position 0 is a profile header, and every later
 * position p shows the HomeTile at items[p-1]. getItemViewType returns a layout resource id, and
 * onCreateViewHolder inflates that id directly, so the view type and the layout are the same
 * value. onBindViewHolder either fills the header's avatar or hands the tile and its zero-based
 * index to HomeTileViewHolder.bind. bind sets translated texts, transition names built from that
 * index, the image and a click listener that reports to the fragment. For list tiles it also
 * rebuilds a row list from the fragment's model.
 */
package com.obvotec.mileren.mileren.HomeActivity.Tiles

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvotec.mileren.mileren.MilerenApplication
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.ColorIds
import com.obvotec.mileren.mileren.Data.Application.HomeTile
import com.obvotec.mileren.mileren.DrawableResources
import com.obvotec.mileren.mileren.IdResources
import com.obvotec.mileren.mileren.LayoutIds
import com.obvotec.mileren.mileren.avatar.AvatarLoader
import com.google.android.material.card.MaterialCardView
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import kotlin.math.min

class HomeTileAdapter (private val items: List<HomeTile>, val fragment: TileFragment, private var baseActivity: BaseActivity) : RecyclerView.Adapter<HomeTileAdapter.HomeTileViewHolder>() {

    class HomeTileViewHolder(view: View, val fragment: TileFragment, activity: BaseActivity) : RecyclerView.ViewHolder(view) {

        /**
         * Set once in init from the activity's application context; translate reads its
         * translations map on every lookup.
         */
        private val app: MilerenApplication

        init {
            this.app = activity.getApplicationContext() as MilerenApplication
        }

        fun bind(position:Int, item:HomeTile) {

            // Transition names use the zero-based tile index, not the adapter position, so the
            // tile at adapter position 3 gets "card-2", "area-2" and "text-2".
            itemView.findViewById<MaterialCardView>(IdResources.innerCard).transitionName = "card-${position}"
            itemView.findViewById<MaterialCardView>(IdResources.innerCard).clipToOutline = true

            itemView.findViewById<TextView>(IdResources.areaText).transitionName = "area-${position}"
            itemView.findViewById<TextView>(IdResources.areaText).text = item.area

            itemView.findViewById<TextView>(IdResources.titleText).transitionName = "text-${position}"
            itemView.findViewById<TextView>(IdResources.titleText).text = item.title

            // The title and area are first set raw, then read back and replaced by their
            // translation, which is looked up by the lowercased item text.
            itemView.findViewById<TextView>(IdResources.titleText).text = translate(itemView.findViewById<TextView>(
                IdResources.titleText).text.toString())
            itemView.findViewById<TextView>(IdResources.areaText).text = translate(itemView.findViewById<TextView>(
                IdResources.areaText).text.toString())

            // Not every tile layout has a description
            if(itemView.findViewById<TextView>(IdResources.descriptionText) != null){
                itemView.findViewById<TextView>(IdResources.descriptionText).text = item.detail
                itemView.findViewById<TextView>(IdResources.descriptionText).text = translate(itemView.findViewById<TextView>(IdResources.descriptionText).text.toString())
            }
            // Posting defers the work until after layout, so lineCount reflects the wrapped title;
            // the description gets what is left of a four-line budget, e.g. a title on 1 line
            // leaves 3 lines.
            itemView.findViewById<TextView>(IdResources.titleText).post {
                if(itemView.findViewById<TextView>(IdResources.descriptionText) != null){
                    itemView.findViewById<TextView>(IdResources.descriptionText).maxLines = 4 - itemView.findViewById<TextView>(IdResources.titleText).lineCount
                }
            }

            val imageView = itemView.findViewById<ImageView>(IdResources.imageView)
            // Layouts without an image view skip loading; a tile without an image shows the
            // placeholder, as a new cell does, and no earlier load lands in its recycled view.
            if (imageView != null && item.image != null) {
                imageView.transitionName = "image-${position}"
                // fit() scales to the view's laid-out bounds, and the same placeholder is shown
                // while loading and again if the load fails.
                val request = Picasso.get().load(item.image!!.source).fit().noFade()
                request.placeholder(DrawableResources.tilePlaceholder)
                request.error(DrawableResources.tilePlaceholder)

                request.into(imageView)
            } else if (imageView != null) {
                Picasso.get().cancelRequest(imageView)
                imageView.setImageResource(DrawableResources.tilePlaceholder)
            }

            // The listener captures the tile index; in a layout without an image view,
            // findViewById yields null for that argument.
            itemView.findViewById<MaterialCardView>(IdResources.innerCard).setOnClickListener {
                fragment.onTileClicked(
                    position,
                    itemView.findViewById(IdResources.imageView), itemView.findViewById(IdResources.titleText),
                    itemView.findViewById(IdResources.areaText)
                )
            }

            if (item.type == "list-cell") {

                val container = itemView.findViewById<LinearLayout>(IdResources.listContainer)
                val announcements = fragment.model.announcementsFor(item)
                // The first three announcements at most are shown, e.g. five give three rows, two
                // give two, and none give an empty container.
                val limited = announcements.subList(0, min(3, announcements.size))

                // The holder may be recycled from another list tile, so earlier rows are cleared
                // first; without this, rows would pile up on each bind.
                container.removeAllViews()
                for (announcement in limited) {
                    // The row is inflated without attaching so the container's layout params
                    // apply; it is then added explicitly.
                    val view = LayoutInflater.from(fragment.context).inflate(
                        LayoutIds.detailsEntry, container, false)

                    container.addView(view)
                    val title = view.findViewById<TextView>(IdResources.titleText)
                    val description = view.findViewById<TextView>(IdResources.descriptionText)
                    val image = view.findViewById<ImageView>(IdResources.titleImage)

                    title.text = announcement.title
                    description.text = announcement.detail

                    Picasso.get().load(announcement.image)
                        .resize(200, 150)
                        .noFade()
                        .into(image)
                    // Each row uses the same four-line budget as the tile: the description gets 4
                    // minus the title's line count once laid out.
                    title.post {
                        description.maxLines = 4 - title.lineCount
                    }

                    // A 1-pixel, full-width divider follows every row, including the last one.
                    val divider = View(fragment.context)
                    divider.setBackgroundColor(fragment.resources.getColor(ColorIds.divider))
                    divider.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1)

                    container.addView(divider)

                }

            }
        }

        // Looks the text up case-insensitively in the app's translations, falling back to the text itself
        fun translate(text:String):String {
            if (this.app.translations.containsKey(text.toLowerCase())) {
                return this.app.translations.getValue(text.toLowerCase())
            }
            // A miss is logged at verbose level with the untranslated text under a fixed tag.
            Log.v("TRANSLATION_MISSING", text)
            return text
        }

    }

    override fun onBindViewHolder(viewHolder: HomeTileViewHolder, position: Int) {
        // The signed-in state is read on every bind, though only the header uses it.
        val app = fragment.context!!.applicationContext as MilerenApplication

        val signedIn = app.userProfileService.isSignedIn()
        // Position 0 is the profile header; tiles start at position 1
        if (position == 0) {
            val view = viewHolder.itemView.findViewById<CircleImageView>(IdResources.profileImage)
            if (signedIn) {
                // The avatar URL is built from the profile's email and the image view's current
                // height in pixels.
                val user = baseActivity.loadUserProfile()
                val loader = AvatarLoader()
                Picasso.get().load(loader.getAvatarUrl(user!!.email, view.height))
                    .fit()
                    .noFade()
                    .into(view)
            } else {
                view.setBackgroundResource(DrawableResources.defaultAvatar)
            }
            // Tapping the avatar asks the fragment to refresh the profile state, whether or not a
            // user is signed in.
            view.setOnClickListener {
                fragment.refreshUserProfileState()
            }
        } else if (position > 0) {
            // The header takes position 0, so adapter position 1 shows items[0] and passes 0 as
            // the index.
            val tileIndex = position - 1
            val tile = items[tileIndex]
            viewHolder.bind(tileIndex, tile)
        }
    }

    /**
     * viewType is already a layout id from getItemViewType, so it is inflated as is; every holder
     * shares the adapter's fragment and activity.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeTileViewHolder {
        return HomeTileViewHolder(
            LayoutInflater.from(parent.context).inflate(viewType, parent, false), fragment, baseActivity)
    }

    override fun getItemCount(): Int {
        // One extra item for the header, e.g. four tiles give a count of 5.
        return items.size + 1
    }


    // The view type is the layout to inflate for the item
    override fun getItemViewType(position: Int): Int {
        if(position == 0){
            return LayoutIds.headerCell
        }

        // A tile with a type not listed here throws when the RecyclerView asks for its view type.
        val tile = items[position - 1]
        return when (tile.type) {
            "detail-cell" -> LayoutIds.detailCell
            "title-cell" -> LayoutIds.titleCell
            "list-cell" -> LayoutIds.listCell
            else -> throw Exception("Unknown tile type: ${tile.type}")
        }
    }

}
