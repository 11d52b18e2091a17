/*
 * Lets the user type a user name and hand it to the login controller, keeping the submit button
 * disabled and greyed out while the field is empty. onCreateView inflates the layout, takes the
 * controller from the hosting BaseActivity, keeps the root view and name field in fields, and
 * wires up the submit and done buttons. After every edit the text watcher calls
 * updateSubmitButton, which looks the button up again from the stored root view. Both fields must
 * therefore be set before any edit or posted update runs.
 */
package com.obvotec.mileren.mileren.LoginFlow

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.ColorIds
import com.obvotec.mileren.mileren.CustomUi.TranslatedButton
import com.obvotec.mileren.mileren.IdResources
import com.obvotec.mileren.mileren.LayoutIds
import android.widget.EditText

class ResetPasswordFragment : Fragment() {
	lateinit var userName: EditText
	lateinit var loginController: LoginController
	@get:JvmName("getRootView") @set:JvmName("setRootView") lateinit var view: View // JVM names apart from Fragment.getView()

	override fun onDetach() {
		super.onDetach()
	}

	/**
	 * Only afterTextChanged does anything, so the button state is recomputed once per edit, after
	 * the new text is in place.
	 */
	private val textWatcher = object : TextWatcher {
		override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

		}

		override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
		}

		override fun afterTextChanged(editable: Editable) {
			this@ResetPasswordFragment.updateSubmitButton()
		}
	}

	/**
	 * Empty text disables the button and shows disabled text on a light background. Any non-empty
	 * text, even a single space, enables it and shows light text on the accent background.
	 */
	fun updateSubmitButton() {
		val submitButton: TranslatedButton = this.view.findViewById(IdResources.submitButton)
		if (this.userName.text.toString() == "") {
			submitButton.isEnabled = false
			submitButton.setTextColor(ResourcesCompat.getColor(resources, ColorIds.disabled_text, null))
			submitButton.setBackgroundColor(ResourcesCompat.getColor(resources, ColorIds.button_light, null))
		} else {
			submitButton.isEnabled = true
			submitButton.setTextColor(ResourcesCompat.getColor(resources, ColorIds.button_light, null))
			submitButton.setBackgroundColor(ResourcesCompat.getColor(resources, ColorIds.button_accent, null))
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
	): View? {
        var view = inflater.inflate(LayoutIds.fragment_reset_password, container, false)
		this.loginController = (activity as BaseActivity).loginController
		this.userName = view.findViewById(IdResources.user_name_txt)
		// This must be set before the watcher is attached and before the posted update, because
		// updateSubmitButton reads this field.
		this.view = view

		val submitButton: TranslatedButton = view.findViewById(IdResources.submitButton)
		// The button starts disabled, so it cannot be clicked before the first full update runs.
		submitButton.isEnabled = false
		view.findViewById<TranslatedButton>(IdResources.submitButton).setTextColor(ResourcesCompat.getColor(resources, ColorIds.disabled_text, null))
		view.findViewById<TranslatedButton>(IdResources.submitButton).setOnClickListener(View.OnClickListener {
			// The raw field text is passed on, untrimmed.
			this.loginController.navigateToUser(this.userName.text.toString())
		})

        this.userName.addTextChangedListener(this.textWatcher)
		view.findViewById<View>(IdResources.done_btn).setOnClickListener(View.OnClickListener {
			activity?.onBackPressed()
		})

		// Posting runs the first full refresh after the view is attached, which also sets the
		// background colour that the setup above leaves unchanged.
		view.post({
			updateSubmitButton()
		})

		return view
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

}
