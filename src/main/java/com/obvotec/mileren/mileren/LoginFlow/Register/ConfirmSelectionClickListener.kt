package com.obvotec.mileren.mileren.LoginFlow.Register

import android.view.View
import kotlin.jvm.internal.Ref

class ConfirmSelectionClickListener(
    val listener: MultiSelectClickListener,
    val adapterRef: Ref.ObjectRef<SelectableValuesAdapter>
) : View.OnClickListener {
    // We want to copy the selected value in the helper adapter into the accumulative one and then dismiss the dialog
    override fun onClick(v: View?) {
        // First wipe any previous selection
        listener.selectedItems.clear()
        // Names are cleared here because the dismiss listener appends to them again, which would
        // otherwise duplicate entries.
        listener.selectedNames.element.clear()
        // Now move the selected values
        for (selection in adapterRef.element.selectedValues) {
            listener.selectedItems.add(selection.value)
        }

        // The pending set is cleared after copying, so the next open starts from the confirmed
        // indices only.
        adapterRef.element.selectedValues.clear()
        // Dismissing runs SelectedValuesDismissListener, which turns selectedItems into names and
        // the summary.
        listener.dialogRef.element.dismiss()
    }

}
