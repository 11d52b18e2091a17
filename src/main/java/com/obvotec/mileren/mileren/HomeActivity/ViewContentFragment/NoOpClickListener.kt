/*
 * Dialog button handler with an empty body, for buttons that need no action of their own.
 */
package com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // NO OP
    }
}
