/*
 * Shows the detail screen for one home tile, chosen by the "tilePosition" argument from a
 * HomeViewModel shared at activity level. onCreate fetches that model, onCreateView inflates the
 * layout and sets the shared-element enter transition, and onViewCreated resolves the tile and
 * calls populateViews to fill the image, texts and item list. Transition names are built from the
 * tile position so these views can pair with views of the same name in the shared-element
 * animation. Item clicks pass the announcement's action URI to the HomeActivity's controller.
 */
package com.obvotec.mileren.mileren.HomeActivity.Tiles

import android.os.Bundle
import android.text.TextUtils
import android.transition.TransitionInflater
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.Data.Application.HomeTile
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity
import com.obvotec.mileren.mileren.HomeActivity.HomeFragment.HomeViewModel
import com.obvotec.mileren.mileren.IdResources
import com.obvotec.mileren.mileren.LayoutIds
import com.obvotec.mileren.mileren.StyleResources
import com.obvotec.mileren.mileren.course.Announcement
import com.google.android.material.appbar.MaterialToolbar
import com.squareup.picasso.Picasso

class TileDetailFragment: Fragment() {
    /**
     * Stays -1 until onViewCreated reads the argument, which happens before populateViews uses it.
     */
    private var tilePosition = -1
    /**
     * Null until onViewCreated sets it; populateViews dereferences it with !!, so it must not be
     * called earlier.
     */
    private var tile: HomeTile? = null

    /**
     * Set in onCreate, which runs before onViewCreated reads from it; any earlier access throws.
     */
    lateinit var model: HomeViewModel

    fun populateViews() {
        val tile = this.tile!!

        // Detail cells pin the title image to the top and stack the header and list below it
        if(tile.type == "detail-cell") {
            val rootLayout = this.requireView().findViewById<ConstraintLayout>(IdResources.rootLayout)
            val constraintSet = ConstraintSet()
            constraintSet.clone(rootLayout)
            constraintSet.connect(
                IdResources.titleImage,
                ConstraintSet.TOP,
                IdResources.rootLayout,
                ConstraintSet.TOP
            )
            // The margin argument of ConstraintSet.connect is in pixels, so the gap is 8 px.
            constraintSet.connect(
                IdResources.detailHeader,
                ConstraintSet.TOP,
                IdResources.titleImage,
                ConstraintSet.BOTTOM,
                8
            )
            constraintSet.connect(
                IdResources.itemList,
                ConstraintSet.TOP,
                IdResources.detailHeader,
                ConstraintSet.BOTTOM,
                8
            )
            // Only detail cells get these runtime constraints; other tile types keep the
            // constraints from the inflated layout.
            constraintSet.applyTo(
                rootLayout
            )
        }

        val imageView = this.requireView().findViewById<ImageView>(IdResources.titleImage)
        // For tile position 3 the name is "image-3"; the area and title views below follow the
        // same scheme.
        imageView.transitionName = "image-${this.tilePosition}"
        tile.image?.let {
            Picasso.get().load(it.source).fit().centerCrop().noPlaceholder().into(
                this.requireView().findViewById<ImageView>(IdResources.titleImage))
        } ?: run {
            // With no image the view's height is zeroed, so it takes no vertical space.
            imageView.layoutParams.height = 0
        }

        val areaId = IdResources.areaText
        val areaTextView = this.requireView().findViewById<TextView>(areaId)
        areaTextView.transitionName = "area-${this.tilePosition}"
        this.requireView().findViewById<TextView>(areaId).text = tile.area
        (this.activity as BaseActivity).translateView(
            this.requireView().findViewById(areaId))

        val titleId = IdResources.titleText
        val titleTextView = this.requireView().findViewById<TextView>(titleId)
        titleTextView.transitionName = "text-${this.tilePosition}"
        this.requireView().findViewById<TextView>(titleId).text = tile.title
        (this.activity as BaseActivity).translateView(
            this.requireView().findViewById(titleId))
        // Long titles end with an ellipsis when the text view's line limit cuts them off.
        this.requireView().findViewById<TextView>(titleId).ellipsize =
            TextUtils.TruncateAt.END

        this.requireView().findViewById<MaterialToolbar>(IdResources.toolbar).setNavigationOnClickListener {
            this.activity!!.onBackPressed()
        }

        // If the model has items for this tile, they are listed; an empty list shows
        // EmptyStateAdapter instead.
        val adapter = if(this.model.getTileItems(tile).isNotEmpty()) {
            TileEntryAdapter(this, tile, this.model.getTileItems(tile))
        } else EmptyStateAdapter(this.context!!, this, tile)

        this.requireView().findViewById<RecyclerView>(IdResources.itemList).adapter =
            adapter
        this.requireView().findViewById<RecyclerView>(IdResources.itemList).layoutManager =
             LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false)
        // Draws a divider between the vertically stacked rows.
        this.requireView().findViewById<RecyclerView>(IdResources.itemList).addItemDecoration(
            DividerItemDecoration(this.context!!,
                RecyclerView.VERTICAL)
        )
    }

    fun onItemClick(item: Announcement, titleImage: ImageView) {
        // Casting the context means this handler works only while the fragment is hosted by a
        // HomeActivity.
        val homeActivity = this.context as HomeActivity
        homeActivity.homeController.handleActionUri(item.action)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if no arguments bundle was set; a missing "tilePosition" key reads as 0.
        this.tilePosition = this.arguments!!.getInt("tilePosition")
        // A position outside the tile list makes this index throw rather than yield null.
        this.tile = this.model.getTiles()[this.tilePosition]
        // A null entry in the list leaves the views unpopulated.
        if (this.tile != null) {
            populateViews()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = this.activity?: throw Exception("Invalid activity")
        // Scoping the model to the activity gives this fragment the same HomeViewModel instance as
        // other fragments in that activity.
        model = ViewModelProviders.of(activity).get(HomeViewModel::class.java)?:
        throw Exception("Invalid activity")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = layoutInflater.inflate(
            LayoutIds.fragmentTileDetail,
            container,
            false)
        // The transition is set before the view is returned, so it is already in place when the
        // fragment enters.
        applyEnterTransition(v)
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun applyEnterTransition(view: View) {
        setSharedElementEnterTransition(TransitionInflater.from(context)
            .inflateTransition(StyleResources.tileSharedElement))
    }
}
