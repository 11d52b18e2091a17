/*
 * Builds the edit form from two serialized arguments. Each row's RegisterFieldWatcher records
 * edits into a map keyed by field name, and save sends that map rather than the whole profile.
 * Only a successful response changes the local profile or the screen; transport failures are
 * logged and unsuccessful responses are dropped.
 */
package com.obvotec.mileren.mileren.LoginFlow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.Data.User.UserProfile
import com.obvotec.mileren.mileren.LoginFlow.Register.Field
import com.obvotec.mileren.mileren.LoginFlow.Register.RegisterFieldWatcher
import com.obvotec.mileren.mileren.LoginFlow.Register.UpdateUserBody
import com.obvotec.mileren.mileren.R
import com.obvotec.mileren.mileren.Service.PAPIEndpoint.PapiEndpointService
import com.obvotec.mileren.mileren.download.DebugLog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Edit profile (ProfileFragment's edit button, arguments "userProfile" and "fields"): one text row
 * per field; save sends the changed values as a SetUser update and, once the server took them,
 * stores the profile, marks the activity ready (the profile offers a catalogue refresh) and goes back.
 */
class EditProfileFragment : Fragment() {

    /**
     * Every row's watcher writes into this one map; keys are field names, matching the profile's
     * own keys.
     */
    private val changes = HashMap<String, Any>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_edit_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val userProfile = requireArguments().getSerializable("userProfile") as UserProfile
        // requireArguments throws when no bundle was set, and the casts throw when a key is
        // missing or holds another type.
        val fields = (requireArguments().getSerializable("fields") as Field).fields
        val rows = view.findViewById<LinearLayout>(R.id.edit_fields)
        for (field in fields) {
            val row = layoutInflater.inflate(R.layout.edit_field_item, rows, false) as TextInputLayout
            row.hint = (activity as BaseActivity).translate(field.label)
            val input = row.findViewById<TextInputEditText>(R.id.value)
            // A missing value shows as an empty field; any other value shows as its toString.
            input.setText(userProfile.profile[field.name]?.toString() ?: "")
            // The empty lambda means edits here trigger no extra check, unlike the register form,
            // which refreshes its Next button.
            input.addTextChangedListener(RegisterFieldWatcher(field.name, changes) {})
            rows.addView(row)
        }
        view.findViewById<View>(R.id.save_btn).setOnClickListener { save(userProfile) }
    }

    private fun save(userProfile: UserProfile) {
        val userProfileService = (activity as BaseActivity).milerenApplication.userProfileService
        // A copy is sent, so edits made while the call is in flight neither change the request nor
        // get merged on success.
        val values = HashMap(changes)
        val body = UpdateUserBody(values, userProfileService.username)
        PapiEndpointService((activity as BaseActivity).milerenApplication).updateUser(body, object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                // A non-2xx response is ignored: nothing is stored, logged or navigated.
                if (response.isSuccessful) {
                    // Values are merged only after the server accepted the update, so the stored
                    // profile does not gain values the server refused.
                    userProfile.profile.putAll(values)
                    userProfileService.updateUser(userProfile)
                    (activity as BaseActivity).ready = true
                    findNavController().popBackStack()
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                DebugLog.getInstance().logDebug("EditProfileFragment", t.toString())
            }
        })
    }
}
