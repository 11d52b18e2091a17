/*
 * Dialog button handler that cancels the dialog it is attached to, shared as one stateless object.
 */
package com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment

import android.content.DialogInterface

internal object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
