/*
 * Does nothing; the alert's OK button still closes the dialog.
 */
package com.obvotec.mileren.mileren.LoginFlow.Register

import android.content.DialogInterface

object OkClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}

}
