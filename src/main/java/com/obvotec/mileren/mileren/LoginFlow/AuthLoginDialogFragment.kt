package com.obvotec.mileren.mileren.LoginFlow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.obvotec.mileren.mileren.R

/**
 * The login dialog: LoginFragment's form with a busy indicator over it. It is the nav graph's
 * welcome screen (embedded there, not a window) and LoginController finds it as "login_dialog".
 */
class AuthLoginDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.auth_login_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adds the form only once. After recreation the child manager has already restored it, and
        // replacing it would drop what was typed.
        if (childFragmentManager.findFragmentById(R.id.login_form) == null) {
            childFragmentManager.beginTransaction().replace(R.id.login_form, LoginFragment()).commit()
        }
    }

    fun setLoading(loading: Boolean) {
        // Does nothing before the view exists or after it is destroyed.
        view?.findViewById<View>(R.id.login_progress)?.visibility = if (loading) View.VISIBLE else View.GONE
    }
}
