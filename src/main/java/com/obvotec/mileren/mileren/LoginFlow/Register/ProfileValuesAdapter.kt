package com.obvotec.mileren.mileren.LoginFlow.Register

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvotec.mileren.mileren.R

/**
 * The confirm page's rows: each form label (a key of fieldsMap) with the value entered, never the
 * password. A multi-select value is a list and shows as its names joined by ", ".
 */
class ProfileValuesAdapter(
    val fragment: ConfirmRegisterFragment,
    val fieldsMap: LinkedHashMap<String, String>,
    val values: LinkedHashMap<String, String>
) : RecyclerView.Adapter<ProfileValuesAdapter.ValueHolder>() {

    /**
     * Recomputed on every access, so rows follow the current contents of values in insertion
     * order, leaving out "Password" and any key that has no form label.
     */
    private val labels get() = values.keys.filter { it != "Password" && fieldsMap.containsKey(it) }

    class ValueHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name_txt)
        val value: TextView = view.findViewById(R.id.value_txt)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ValueHolder =
        ValueHolder(LayoutInflater.from(parent.context).inflate(R.layout.profile_value_item, parent, false))

    override fun onBindViewHolder(holder: ValueHolder, position: Int) {
        val label = labels[position]
        // Read through a raw Map because a multi-select value is stored as a List even though the
        // declared value type is String.
        val value: Any? = (values as Map<*, *>)[label]
        holder.name.text = label
        // For example, ["Nursing", "Care"] shows as "Nursing, Care"; a null value shows as "null".
        holder.value.text = (value as? List<*>)?.joinToString(", ") ?: value.toString()
    }

    override fun getItemCount(): Int = labels.size
}
