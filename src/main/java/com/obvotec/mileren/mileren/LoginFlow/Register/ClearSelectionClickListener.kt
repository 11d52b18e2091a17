package com.obvotec.mileren.mileren.LoginFlow.Register

import android.view.View
import kotlin.jvm.internal.Ref

// Clear selection click listener
class ClearSelectionClickListener(
    val listener: MultiSelectClickListener,
    val adapterRef: Ref.ObjectRef<SelectableValuesAdapter>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Discard the pending selection and dismiss the dialog
        adapterRef.element.selectedValues.clear()
        // selectedItems is left untouched, so the previously confirmed selection stays in force.
        listener.dialogRef.element.dismiss()
    }

}
