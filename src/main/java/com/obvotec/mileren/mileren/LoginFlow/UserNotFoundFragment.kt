/*
 * Shows an error screen when a user is not found. It displays the "message" argument when that is
 * non-empty and otherwise the layout's own text, then translates that text through the host
 * BaseActivity. The done and try-again buttons and the system back press all call navigateToHome.
 * That method removes this fragment from the back stack and moves to the home destination.
 */
package com.obvotec.mileren.mileren.LoginFlow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.IdResources
import com.obvotec.mileren.mileren.LayoutIds

class UserNotFoundFragment : Fragment() {
    /**
     * This is set in onCreate, before onCreateView reads it. With no arguments bundle the non-null
     * assertion throws, while a bundle without the key yields an empty string.
     */
    lateinit var message: String
    lateinit var done: TextView
    lateinit var tryAgain: TextView
    lateinit var text: TextView

    fun navigateToHome() {
        val navController = this.findNavController()
        val builder : NavOptions.Builder = NavOptions.Builder()
        // The pop is inclusive, so this fragment is removed as well, and pressing back from home
        // does not return here.
        builder.setPopUpTo(IdResources.user_not_found_fragment, true)
        navController.navigate(IdResources.home_fragment, null, builder.build())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        message = arguments?.getString("message", "")!!
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(LayoutIds.fragment_user_not_found, container, false)

        done = view.findViewById(IdResources.done_btn)
        tryAgain = view.findViewById(IdResources.try_again_btn)
        text = view.findViewById(IdResources.error_txt)
        if (this.message.isNotEmpty()) {
            text.text = message
        }
        (activity as BaseActivity).translateView(text)

        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                navigateToHome()
            }
        }
        // The callback is tied to the view lifecycle, so it is removed when the view is destroyed
        // and does not pile up across view recreations.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)

        this.tryAgain.setOnClickListener({
            this.navigateToHome()
        })
        this.done.setOnClickListener({
            this.navigateToHome()
        })

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
