package com.obvotec.mileren.mileren.LoginFlow.Register

import android.text.Editable
import android.text.TextWatcher

/**
 * Keeps a form's value map in step with one text field: every change stores the text under the
 * field's label, then calls onChanged (e.g. to re-check the form's button).
 */
class RegisterFieldWatcher(
    private val label: String,
    private val values: MutableMap<String, Any>,
    private val onChanged: () -> Unit
) : TextWatcher {

    /** The location-permission listener of a form using these watchers; the same member as FieldListAdapter's. */
    interface Listener : FieldListAdapter.Listener

    override fun afterTextChanged(s: Editable?) {
        // Runs after every edit, including text set from code; a null Editable is stored as the
        // text "null".
        values[label] = s.toString()
        // Called after the store so that any check run by onChanged sees the new text.
        onChanged()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
