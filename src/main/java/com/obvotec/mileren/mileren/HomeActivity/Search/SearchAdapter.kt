/*
 * Shows Course search results as rows with a title, description, type label and thumbnail, and
 * opens a course when its row is tapped. Each row is inflated from list_group_item, and its holder
 * caches the child views. onBindViewHolder fills those views and wires the row's click to
 * openSearchItem, which requires the context to be a HomeActivity.
 */
package com.obvotec.mileren.mileren.HomeActivity.Search

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity
import com.obvotec.mileren.mileren.R
import com.obvotec.mileren.mileren.course.Course
import com.squareup.picasso.Picasso

class SearchAdapter(private val searchItems:ArrayList<Course>, private val context: Context, searchType: SearchFilter):RecyclerView.Adapter<SearchAdapter.SearchViewHolder>() {

    class SearchViewHolder(val contentView: View) : RecyclerView.ViewHolder(contentView) {
        val titleText:TextView = itemView.findViewById(R.id.content_title)
        val descriptionText:TextView = itemView.findViewById(R.id.content_description)
        val typeText:TextView = itemView.findViewById(R.id.content_type)
        val imageView:ImageView = itemView.findViewById(R.id.content_image)
    }

    override fun getItemViewType(position:Int):Int {
        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {

        val titleText = holder.titleText
        val descriptionText = holder.descriptionText
        val typeText = holder.typeText
        val imageView = holder.imageView

        titleText.text = searchItems[position].name
        descriptionText.text = searchItems[position].getDescription()
        // Caps the description so that the title and description together use at most four lines;
        // for example, a two-line title leaves two lines for the description. lineCount is read
        // from the title's current layout.
        descriptionText.maxLines = 4 - titleText.lineCount
        typeText.text = searchItems[position].type

        // Picasso scales the thumbnail to 200 by 150, cropping around the centre so the image
        // fills both dimensions, and loads it asynchronously into the row's image view.
        val builder = Picasso.get().load(searchItems[position].thumbnailUrl)
        builder.resize(200,150)
        builder.centerCrop(Gravity.CENTER)
        builder.into(imageView)

        // The listener captures the position passed to this bind and opens the course stored at
        // that index when the row is tapped.
        holder.contentView.setOnClickListener {
            openSearchItem(searchItems[position])
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_group_item, parent, false)
        return SearchViewHolder(view)
    }

    override fun getItemCount(): Int {
        return searchItems.size
    }

    /**
     * Casts the context to HomeActivity, so any other context throws ClassCastException.
     */
    fun openSearchItem(item: Course) {
        (context as HomeActivity).homeController.navigateToItem(item, true)
    }

}
