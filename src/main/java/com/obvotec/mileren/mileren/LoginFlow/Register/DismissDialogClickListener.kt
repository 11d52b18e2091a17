/*
 * Closes the shared multi-select dialog through the listener's dialogRef, leaving any selections
 * as they are.
 */
package com.obvotec.mileren.mileren.LoginFlow.Register

import android.view.View

// Close dialog click listener
class DismissDialogClickListener(val listener: MultiSelectClickListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        listener.dialogRef.element.dismiss()
    }

}
