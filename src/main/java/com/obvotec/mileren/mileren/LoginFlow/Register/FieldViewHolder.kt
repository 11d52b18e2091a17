/*
 * Each row reaches its context, form map and RegisterFragment through its adapter, so all rows of
 * one form share one map. Choice rows report to RegisterFragment, and text rows write through
 * RegisterFieldWatcher. A postcode row registers this holder with HomeActivity and asks for
 * location permission; onLocationPermissionResult then starts the map for it.
 */
package com.obvotec.mileren.mileren.LoginFlow.Register

import android.content.Context
import android.location.Location
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.Marker
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity
import com.obvotec.mileren.mileren.R
import com.obvotec.mileren.mileren.Service.PostcodeService.PostcodeApi
import kotlin.jvm.internal.Ref

/**
 * One row of the register form, bound by the field's type: text, "choice" (a spinner tagged with
 * the label, read by RegisterFragment on Next), "multichoice" (the multi-select dialog) or
 * "postcode" (the map with its lookups). Every value lands in the form's map under the label.
 */
class FieldViewHolder(itemView: View, private val adapter: FieldListAdapter) :
    RecyclerView.ViewHolder(itemView), FieldListAdapter.Listener {

    val context: Context get() = adapter.context

    fun getFormValues(): MutableMap<String, Any> = adapter.formValues

    fun getFormController(): RegisterFragment? = adapter.fragment

    fun bind(definition: FieldDefinition) {
        when (definition.type) {
            "choice" -> {
                itemView.findViewById<TextView>(R.id.field_label).text = definition.label
                val spinner = itemView.findViewById<Spinner>(R.id.field_spinner)
                spinner.tag = definition.label
                // Spinner positions follow supportedValues, which is why the listener can index
                // that list by position.
                spinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, definition.supportedValues)
                spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    // Spinners also fire this for their initial selection, so the first value is
                    // stored once the spinner lays out, before any user choice.
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        getFormController()?.putFormValue(definition.label, definition.supportedValues[position])
                        getFormController()?.updateNextButton()
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
            }
            "multichoice" -> {
                itemView.findViewById<TextView>(R.id.selected_values).text = definition.label
                // Each bind builds a new listener whose Ref holders start empty, so nothing from a
                // recycled row's earlier listener is reused.
                itemView.setOnClickListener(MultiSelectClickListener(this, context, definition, Ref.ObjectRef(),
                    ArrayList(), Ref.ObjectRef<LinkedHashMap<String, Int>>().also { it.element = linkedMapOf() },
                    Ref.ObjectRef<ArrayList<String>>().also { it.element = arrayListOf() },
                    Ref.ObjectRef<String>().also { it.element = "" }))
            }
            else -> {
                itemView.findViewById<TextInputLayout>(R.id.field_layout).hint = definition.label
                val input = itemView.findViewById<TextInputEditText>(R.id.field_input)
                // Text values are keyed by label, unlike the edit-profile form, which keys by
                // field name.
                input.addTextChangedListener(RegisterFieldWatcher(definition.label, getFormValues()) {
                    getFormController()?.updateNextButton()
                })
                if (definition.type == "postcode") {
                    val activity = context as HomeActivity
                    // These are registered before requestLocationPermission so the answer can be
                    // routed to this holder, definition and input; each bind of a postcode row
                    // asks again.
                    activity.setLoginCallback(this)
                    activity.setRegisterForm(definition)
                    activity.setItemView(input)
                    activity.requestLocationPermission()
                }
            }
        }
    }

    /**
     * The postcode row's map starts once the location question is settled; without a known
     * location only the search by postcode is offered.
     */
    override fun onLocationPermissionResult(definition: FieldDefinition, editText: TextInputEditText) {
        // This is nullable: the map callback is given the holder even when no location is known.
        val location = Ref.ObjectRef<Location?>().also { it.element = (context as HomeActivity).getLastLocation() }
        val search = Ref.ObjectRef<TextInputEditText>().also { it.element = itemView.findViewById(R.id.postcode_search) }
        val locationButton = Ref.ObjectRef<AppCompatImageButton>().also { it.element = itemView.findViewById(R.id.location_btn) }
        val searchButton = Ref.ObjectRef<AppCompatImageButton>().also { it.element = itemView.findViewById(R.id.search_btn) }
        // Views and the form map travel in Ref holders that this call shares with
        // PostcodeMapReadyCallback.
        val values = Ref.ObjectRef<LinkedHashMap<String, Any>>().also { it.element = adapter.formValues }
        val mapView = itemView.findViewById<MapView>(R.id.map_view)
        // A MapView in a RecyclerView row gets no lifecycle forwarding from an activity, so
        // onCreate and onResume are called by hand before getMapAsync; without them the map does
        // not render.
        mapView.onCreate(null)
        mapView.onResume()
        mapView.getMapAsync(PostcodeMapReadyCallback(this, location,
            Ref.ObjectRef<PostcodeApi>().also { it.element = PostcodeApi() }, Ref.ObjectRef<Marker?>(),
            values, definition, search, editText, locationButton, searchButton))
    }
}
