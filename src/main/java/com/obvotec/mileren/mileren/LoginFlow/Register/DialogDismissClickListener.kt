package com.obvotec.mileren.mileren.LoginFlow.Register

import android.app.Dialog
import android.view.View

// Class to handle cancellation of the dialog
class DialogDismissClickListener(val dialog: Dialog?) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Throws if built with a null dialog.
        dialog!!.dismiss()
    }
}
