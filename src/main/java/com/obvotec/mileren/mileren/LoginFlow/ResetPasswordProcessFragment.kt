/*
 * Starts a password reset for the id in the "userId" argument as soon as the view is created, and
 * shows an in-progress text while it runs. The request goes through PapiEndpointService. Its
 * Retrofit callback reports back through the login controller taken from the hosting HomeActivity:
 * a success navigates to welcome, and anything else shows a message. The host must be a
 * HomeActivity and the argument must be present, or the cast or the non-null assertions throw.
 */
package com.obvotec.mileren.mileren.LoginFlow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity
import com.obvotec.mileren.mileren.IdResources
import com.obvotec.mileren.mileren.LayoutIds
import com.obvotec.mileren.mileren.StringIds
import com.obvotec.mileren.mileren.Service.PAPIEndpoint.PapiEndpointService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResetPasswordProcessFragment : Fragment() {
	lateinit var loginController: LoginController
	lateinit var uid: String
	lateinit var processText: TextView

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
	): View? {
		val view = inflater.inflate(LayoutIds.fragment_reset_password_process, container, false)

		processText = view.findViewById(IdResources.process_txt)
		processText.setText(StringIds.reset_password_in_progress)
		loginController = (activity as HomeActivity).loginController

		// Each view creation sends a new request, so recreating the view repeats the reset.
		uid = arguments!!.getString("userId")!!
		val application = (activity as BaseActivity).milerenApplication
		val papi = PapiEndpointService(application)
		papi.resetUserPassword(uid, object : Callback<Void> {
			override fun onResponse(call: Call<Void>, response: Response<Void>) {
				// A successful response goes back to welcome; an error status shows the login
				// message, a network failure its error.
				if (response.isSuccessful()) {
					loginController.navigateToWelcome()
				} else {
					loginController.showMessage("")
				}
			}

			override fun onFailure(call: Call<Void>, t: Throwable) {
				t.toString()
				// The message shown is the throwable's string form, which is its class name
				// followed by its message.
				loginController.showMessage(t.toString())
			}
		})
		return view
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

}
