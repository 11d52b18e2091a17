/*
 * A single shared dialog button listener that ignores every click; the dialog still closes.
 */
package com.obvotec.mileren.mileren.HomeActivity

import android.content.DialogInterface

object NoOpDialogClickListener: DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {}
}
