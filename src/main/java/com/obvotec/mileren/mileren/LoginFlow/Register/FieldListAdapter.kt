package com.obvotec.mileren.mileren.LoginFlow.Register

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.obvotec.mileren.mileren.R

/**
 * The register form's server fields, one FieldViewHolder row per FieldDefinition; rows write into
 * formValues, the map RegisterFragment checks and sends on.
 */
class FieldListAdapter(
    val context: Context,
    val fragment: RegisterFragment,
    val field: Field,
    val formValues: LinkedHashMap<String, Any>
) : RecyclerView.Adapter<FieldViewHolder>() {

    /** Told by HomeActivity once the location permission question for a postcode field is settled. */
    interface Listener {
        fun onLocationPermissionResult(definition: FieldDefinition, editText: TextInputEditText)
    }

    /**
     * Types not in this map get the plain text layout.
     */
    private val layouts = mapOf(
        "choice" to R.layout.register_field_choice,
        "multichoice" to R.layout.register_field_multi,
        "postcode" to R.layout.register_field_postcode
    )

    /**
     * The view type is the layout id itself, so onCreateViewHolder inflates viewType directly.
     */
    override fun getItemViewType(position: Int): Int =
        layouts[field.fields[position].type] ?: R.layout.register_field_text

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FieldViewHolder =
        FieldViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false), this)

    override fun onBindViewHolder(holder: FieldViewHolder, position: Int) {
        holder.bind(field.fields[position])
    }

    override fun getItemCount(): Int = field.fields.size
}
