/*
 * Like EditProfileFragment, this looks each value up in the profile map by field name and passes
 * labels through the activity's translate.
 */
package com.obvotec.mileren.mileren.LoginFlow

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.Data.User.UserProfile
import com.obvotec.mileren.mileren.LoginFlow.Register.FieldDefinition
import com.obvotec.mileren.mileren.R

/**
 * The profile's rows: each field's translated label and the profile's value under its name.
 */
class ProfileFieldAdapter(
    private val activity: BaseActivity,
    private val userProfile: UserProfile,
    private val fields: ArrayList<FieldDefinition>
) : RecyclerView.Adapter<ProfileFieldAdapter.FieldViewHolder>() {

    class FieldViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.title_txt)
        val value: TextView = view.findViewById(R.id.value_txt)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FieldViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.profile_field_item, parent, false))

    override fun onBindViewHolder(holder: FieldViewHolder, position: Int) {
        val field = fields[position]
        holder.label.text = activity.translate(field.label)
        // Fields the profile has no value for show as empty text rather than "null".
        holder.value.text = userProfile.profile[field.name]?.toString() ?: ""
    }

    /**
     * The row count follows the field list, so profile entries with no field definition are never
     * shown.
     */
    override fun getItemCount() = fields.size
}
