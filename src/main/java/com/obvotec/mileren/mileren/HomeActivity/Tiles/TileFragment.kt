/*
 * Shows the home tiles held by the activity-scoped HomeViewModel in a vertical RecyclerView with
 * pull-to-refresh, and routes each tile tap by the URI scheme of its action. onCreate must bind
 * the model and the shared element transition first, since onViewCreated reads the tiles and
 * onTileClicked casts that transition. A refresh syncs the catalogue, refreshes the model on
 * success, stops the spinner, and at once asks the home controller to refresh the user profile. A
 * navigating flag blocks repeated taps until onResume clears it, and views are looked up through a
 * cache emptied in onDestroyView.
 */
package com.obvotec.mileren.mileren.HomeActivity.Tiles

import android.net.Uri
import android.os.Bundle
import android.transition.TransitionInflater
import android.transition.TransitionSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.navigation.fragment.FragmentNavigator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvotec.mileren.mileren.MilerenApplication
import com.obvotec.mileren.mileren.MilerenService.CatalogueService
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.Data.Application.HomeTile
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity
import com.obvotec.mileren.mileren.HomeActivity.HomeFragment.HomeViewModel
import com.obvotec.mileren.mileren.LoginFlow.LoginController
import com.obvotec.mileren.mileren.R

/**
 *  TileFragment extends the functionality of the standard fragment class.
 *  It displays a number of tiles projected in the application settings and it provide navigation to
 *  related content
 */
class TileFragment : Fragment() {
    /**
     * Comes from the host activity's ViewModelProviders, so each reassignment below returns the
     * same activity-scoped instance.
     */
    lateinit var model: HomeViewModel

    /**
     * Guards against a second tile tap starting another navigation; it is set only for the four
     * known schemes, for playlistitem only when its item is found, and cleared in onResume.
     */
    private var navigating = false
    /**
     * Maps view ids to found views; it is created lazily and cleared when the view is destroyed,
     * so views of an old layout aren't handed back.
     */
    private var viewCache: HashMap<Int, View?>? = null
    fun clearViewCache() {
        viewCache?.clear()
    }
    /**
     * Finds the view under the fragment's root and caches it, returning null while the fragment
     * has no view; a missing id is searched again on each call, since a cached null reads like an
     * absent entry.
     */
    fun getCachedView(id: Int): View? {
        viewCache = viewCache ?: HashMap<Int, View?>()
        var view: View? = viewCache?.get(id)
        if (view == null) {
            val root = this.view ?: return null
            view = root.findViewById<View>(id)
            viewCache?.set(id, view)
        }
        return view
    }

    internal fun resetPendingState() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = getCachedView(R.id.recyclerView) as RecyclerView
        list.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL,false)

        val application = activity!!.application as MilerenApplication
        val currentSession = application.userProfileService
        val signedIn = currentSession.isSignedIn()
        // The !! makes view creation throw if the model has no tile list.
        val items = model.getTiles()!!
        Log.d("ITEMS", items.size.toString())
        setupTiles(items)
    }

    /**
     * Builds a new HomeTileAdapter over the given tiles with this fragment as its owner, and hooks
     * the swipe gesture to refreshTiles.
     */
    internal fun setupTiles(tiles: List<HomeTile>) {
        adapter = HomeTileAdapter(tiles, this, activity as BaseActivity)
        val swipeLayout = getCachedView(R.id.swipeRefresh) as SwipeRefreshLayout
        swipeLayout.setOnRefreshListener {
            // this is the entry point for the pull-to-refresh
            refreshTiles()
        }
        val list = getCachedView(R.id.recyclerView) as RecyclerView
        list.adapter = adapter
    }

    fun refreshTiles() {
        Log.i("HomeViewFragment", "onRefresh called from SwipeRefreshLayout")
        val application = activity!!.application as MilerenApplication
        application.catalogueService.syncCatalogue(object : CatalogueService.SyncListener{
            override fun onSyncResult(completed: Boolean) {
                // Update tile configuration and refresh
                if (completed) {
                    // Only on a completed sync: if the fragment has lost its activity, this
                    // returns early and the spinner is left running.
                    model = ViewModelProviders.of(activity ?: return).get(HomeViewModel::class.java)
                    model.refresh()
                }
                // Null once the view is destroyed, since the callback can arrive after that.
                val swipeLayout = getCachedView(R.id.swipeRefresh)
                if (swipeLayout != null) {
                    val layout = swipeLayout as SwipeRefreshLayout
                    layout.isRefreshing = false
                }
            }
        })
        // Runs straight after starting the sync, without waiting for its result; the host must be
        // a HomeActivity.
        val homeController = (activity as HomeActivity).homeController
        resetPendingState()
        homeController.refreshUserProfile(Unit)
    }

    /**
     * tileIndex indexes model.getTiles(); the three views belong to the tapped row and become
     * shared elements for the playlist transition.
     */
    fun onTileClicked(tileIndex: Int, imageView: ImageView?, titleView: TextView, areaView: TextView) {
        if (navigating) return
        val baseActivity: BaseActivity = context as HomeActivity
        val tile = model.getTiles()[tileIndex]
        val tileUri = tile.action
        val itemUri = Uri.parse(tileUri)
        // An unknown scheme does nothing and leaves navigating false, so the next tap is accepted.
        when (itemUri.scheme) {
            "playlist" -> {
                navigating = true

                val sharedEnterTransition = (sharedElementEnterTransition as TransitionSet)
                sharedEnterTransition.excludeTarget(titleView, true)

                val extras = FragmentNavigator.Extras.Builder().apply {
                    // Names carry the tile index, e.g. tile 3 gives text-3, area-3 and image-3;
                    // the image is shared only when the row has one.
                    addSharedElement(titleView, "text-" + tileIndex)
                    addSharedElement(areaView, "area-" + tileIndex)
                    imageView?.let {
                        addSharedElement(imageView, "image-" + tileIndex)
                    }
                }

                val controller = Navigation.findNavController(this.view!!)
                Log.v("HERE HERE", tileIndex.toString())
                if (controller != null) {
                    // The index travels under the key tilePosition together with the shared
                    // element extras.
                    controller.navigate(
                        R.id.playlistFragment, bundleOf(Pair("tilePosition", tileIndex)), null,
                        extras.build()
                    )
                }
            }
            "playlistitem" -> {
                // Only static references are resolved here; the guard is set only once the
                // referenced item is found and opened.
                if (itemUri.host.startsWith("static")) {
                    val tileName = itemUri.path!!.substring(1)
                    // Reference is:  playlistitem://static/<tileName>?name=<reference>
                    val reference = itemUri.getQueryParameter("name");
                    // If no tile list or no item with that ref is found, nothing opens and
                    // navigating stays false.
                    model.findTileItemList(tileName)?.let { tileItemList ->
                        // find the associated item
                        tileItemList.items.find { item ->
                            item.ref == reference
                        }?.let { tileItem ->
                            navigating = true
                            val homeController = baseActivity.homeController
                            homeController.handleActionUri(tileItem.action)
                        }
                    }
                }
            }
            "link" -> {
                navigating = true
                val homeController = baseActivity.homeController
                // The whole action URI, link scheme included, goes to the home controller.
                homeController.handleActionUri(tileUri)
            }
            "command" -> {
                navigating = true
                val loginFlowController = LoginController(activity as BaseActivity)
                // The name parameter must be present (!! throws otherwise) and is matched after
                // lowercasing; an unmatched command still leaves navigating set until onResume.
                val command = itemUri.getQueryParameter("name")!!.toLowerCase()
                when (command) {
                    "showuser" -> {
                        // Show user profile screen
                        loginFlowController.setNavigationHidden(false)
                    }
                    "showregistration" -> {
                        // Show registration form
                        loginFlowController.navigateToRegistrationForm()
                    }
                }
            }
        }
        // Repeats the title exclusion for every scheme, including those that didn't navigate.
        val sharedEnterTransition = (sharedElementEnterTransition as TransitionSet)
        sharedEnterTransition.excludeTarget(titleView, true)
    }

    /**
     * Signed out shows the user profile navigation; signed in goes to the landing screen, both
     * through the activity's login controller.
     */
    fun refreshUserProfileState() {
        val application = activity!!.application as MilerenApplication
        if (!application.userProfileService.isSignedIn()) {
            // Show user profile screen
            (activity as HomeActivity).loginController.setNavigationHidden(false)
        } else {
            (activity as HomeActivity).loginController.navigateToLanding()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            model = ViewModelProviders.of(it).get(HomeViewModel::class.java)
            if (model != null) {
                // This move transition is the one onTileClicked later casts to TransitionSet.
                sharedElementEnterTransition = (TransitionInflater.from(context)
                    .inflateTransition(android.R.transition.move))
                return
            }
        }
        // Reached only when there is no host activity, so the fragment can't be created detached.
        throw Exception("Invalid activity")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = layoutInflater.inflate(R.layout.a_item_list, container, false)
        enterTransition = (TransitionInflater.from(context).inflateTransition(
            R.transition.home_enter))
        return layout
    }

    /**
     * Set in setupTiles; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: HomeTileAdapter

    override fun onResume() {
        super.onResume()
        // Clears the tap guard when the user returns from a tile's destination.
        navigating = false

        val activity = activity as HomeActivity
        // When the home tab is disabled, leaves this screen through action_home_dest.
        if (!activity.isHomeTabEnabled()) {
            val controller = activity.navController
            if (controller != null) {
                controller.navigate(R.id.action_home_dest)
            }
        }
        // ready acts as a one-shot flag on the activity: the model refreshes once and the flag is
        // reset.
        if (activity.ready) {
            model = ViewModelProviders.of(this.activity!!).get(HomeViewModel::class.java)
            model.refresh()
            activity.ready = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
         // Runs after the hierarchy is gone, so views of the next onCreateView are looked up
         // fresh.
         clearViewCache()
    }

}
