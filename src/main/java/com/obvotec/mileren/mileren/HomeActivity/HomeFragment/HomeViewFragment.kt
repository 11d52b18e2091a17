/*
 * Builds the list home from the shared HomeViewModel. A vertical RecyclerView gets a new
 * HomeAdapter each time the sections change. The sign-in state and theme accent are read once,
 * when the view is created. Because the model is scoped to the activity, loaded sections survive
 * recreation of this fragment, and refresh runs only when none are held yet.
 */
package com.obvotec.mileren.mileren.HomeActivity.HomeFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvotec.mileren.mileren.MilerenApplication
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity
import com.obvotec.mileren.mileren.R

/**
 * The list home: one row per home section of the settings (HomeViewModel.getSections), shown by
 * HomeAdapter with the avatar header when signed in and the "Sign in" footer when not.
 */
class HomeViewFragment : Fragment() {
    lateinit var model: HomeViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.a_item_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With swipe-to-refresh disabled, the list reloads only through model.refresh.
        view.findViewById<View>(R.id.swipeRefresh).isEnabled = false
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        list.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        val app = requireActivity().application as MilerenApplication
        val signedIn = app.userProfileService.isSignedIn()
        // applicationTheme must already be set when the view is built, or the !! throws.
        val accentColor = app.applicationTheme!!.getPrimaryColorInt()
        model = ViewModelProviders.of(requireActivity()).get(HomeViewModel::class.java)
        model.sections.observe(viewLifecycleOwner, Observer { sections ->
            list.adapter = HomeAdapter(sections, requireActivity(), this, signedIn, accentColor)
        })
        if (model.sections.value == null) {
            model.refresh()
        }
    }

    /**
     * When signed out, this unhides the login controller's navigation; when signed in, it
     * navigates to the landing screen.
     */
    fun updateSignedInState() {
        val activity = activity as HomeActivity
        if (!activity.milerenApplication.userProfileService.isSignedIn()) {
            activity.loginController.setNavigationHidden(false)
        } else {
            activity.loginController.navigateToLanding()
        }
    }
}
