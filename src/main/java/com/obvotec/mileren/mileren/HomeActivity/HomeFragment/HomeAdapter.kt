/*
 * Feeds a vertical RecyclerView with a header row, one row per TileItemList and, when no avatar is
 * shown, a sign-in footer row. getItemViewType returns layout resource ids, and onCreateViewHolder
 * inflates the viewType directly, so each view type is also the layout to inflate.
 * onBindViewHolder picks the row kind by position and fills each tile row with a horizontal list
 * backed by HorizontalItemAdapter. setHomeItems swaps the whole list and redraws every row.
 */
package com.obvotec.mileren.mileren.HomeActivity.HomeFragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvotec.mileren.mileren.MilerenApplication
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.R
import com.obvotec.mileren.mileren.avatar.AvatarLoader
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity
import com.obvotec.mileren.mileren.course.Announcement
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

/**
 * homeItems is nullable, but every member dereferences it with !!, so it must be set before the
 * RecyclerView asks for a count or binds a row.
 */
class HomeAdapter(
    private var homeItems: List<TileItemList>?,
    private val context: Context,
    private val homeViewFragment: HomeViewFragment,
    private val showAvatar: Boolean,
    private val accentColor: Int): RecyclerView.Adapter<HomeAdapter.ItemViewHolder>() {

    override fun getItemCount(): Int {
        // One header row, plus a footer row when no avatar is shown
        val tileCount = homeItems!!.size
        // Example: 3 tiles with showAvatar false gives 5 rows, with the header at 0, tiles at 1 to
        // 3 and the footer at 4.
        val extraRows = if (showAvatar) 1 else 2
        return tileCount + extraRows
    }

    override fun getItemViewType(position: Int): Int {
        return if(position === 0) {
            R.layout.home_header_item
        } else if (position == homeItems!!.size + 1) {
            R.layout.home_footer_item
        } else {
            R.layout.home_tile_list_item
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        var app = context.applicationContext as MilerenApplication
        when {
            position === 0 -> {
                var avatar = holder.itemView.findViewById<CircleImageView>(R.id.profile_image)
                if (showAvatar) {
                    // Clearing the drawable first means no earlier image stays visible while
                    // Picasso loads the new one.
                    avatar.setImageDrawable(null)
                    val userProfile = (context as BaseActivity).loadUserProfile()
                    val loader = AvatarLoader()
                    // The avatar is requested at the view's current pixel height, and this needs a
                    // non-null profile and a context that is a BaseActivity.
                    val avatarUrl = loader.getAvatarUrl(userProfile!!.email, avatar.height)
                    Picasso.get().load(avatarUrl).into(avatar)
                } else {
                    // Without an avatar the header shows a plain circle tinted with the accent
                    // colour.
                    avatar.setBackgroundResource(R.drawable.circle_background)
                    avatar.background.setTint(accentColor)
                }
                // Tapping the header image does the same as the footer button.
                avatar.setOnClickListener {
                    homeViewFragment.updateSignedInState()
                }
            }
            position == homeItems!!.size + 1 -> {
                val btn = holder.itemView.findViewById<TextView>(R.id.footer_button)
                btn.setTextColor(accentColor)
                btn.setText(R.string.sign_in)
                btn.setOnClickListener {
                    homeViewFragment.updateSignedInState()
                }
            }
            else -> {
                // Positions are shifted by one for the header, so position 1 maps to tile 0.
                val idx = position - 1
                holder.titleView?.text = homeItems!![idx].title
                holder.actionView?.setTextColor(accentColor)
                holder.actionView?.setOnClickListener {
                    var config = app.getApplicationConfig()
                    // See-all opens only when the app config holds an item with the same title as
                    // this tile, and it passes the tile index, not the config index.
                    config!!.items!!.forEach {
                        if (it.title == homeItems!![idx].title) {
                            (context as HomeActivity).openSeeAll(idx)
                            return@setOnClickListener
                        }
                    }
                }
                // Empty tiles collapse to a 1-pixel, GONE row. The else branch restores
                // WRAP_CONTENT because a recycled holder may still carry collapsed params.
                if (homeItems!![idx].items.size == 0) {
                    val params = holder.rootView.layoutParams as RecyclerView.LayoutParams
                    params.height = 1
                    holder.rootView.layoutParams = params
                    holder.rootView.visibility = View.GONE
                } else {
                    if (homeItems!![idx].sortKeys.size >= 1) {
                        // The sort runs again each time the row is bound.
                        homeItems!![idx].applySort()
                    }
                    val params = holder.rootView.layoutParams as RecyclerView.LayoutParams
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    holder.rootView.layoutParams = params
                    holder.rootView.visibility = View.VISIBLE
                }

                // Each bind builds a new layout manager and adapter for the inner list.
                val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                holder.recyclerView?.apply {
                    this.layoutManager = layoutManager
                    // The tile's items are copied into a new ArrayList before being handed to the
                    // inner adapter.
                    adapter = HorizontalItemAdapter(java.util.ArrayList<Announcement>().apply { addAll(homeItems!![idx].items) }, context)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return ItemViewHolder(view)
    }

    fun setHomeItems(homeItems: List<TileItemList>) {
        this.homeItems = homeItems
        this.notifyDataSetChanged()
    }

    /**
     * The lookups are nullable because header and footer layouts lack these ids. rootView is kept
     * so tile rows can be collapsed or restored.
     */
    class ItemViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val rootView = view
        val recyclerView = view.findViewById<RecyclerView?>(R.id.item_list)
        val titleView = view.findViewById<TextView?>(R.id.title_text)
        val actionView = view.findViewById<TextView?>(R.id.see_all_button)
    }
}
