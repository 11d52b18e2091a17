/*
 * Dismisses the dialog passed in whenever the view it is attached to is clicked.
 */
package com.obvotec.mileren.mileren.LoginFlow.Register

import android.app.Dialog
import android.view.View

class CloseDialogClickListener(private val dialog: Dialog?) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog!!.dismiss()
    }

}
