/*
 * On dismissal of the multi-select dialog, turns the chosen items into a comma-separated summary
 * and a list of names. The names go to the form controller under the field's label and the summary
 * is shown in black. With no names, an empty string is stored and the label is shown in the
 * placeholder colour instead.
 */
package com.obvotec.mileren.mileren.LoginFlow.Register

import android.content.DialogInterface
import android.graphics.Color
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obvotec.mileren.mileren.ColorIds
import com.obvotec.mileren.mileren.IdResources

// Dismiss listener
class SelectedValuesDismissListener(val listener: MultiSelectClickListener) :
    DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {

        // Update the summary of selected value
        val selectSummary = listener.summary
        // The summary is rebuilt from scratch on each dismiss.
        selectSummary.element = ""
        if (listener.selectedItems.size > 0) {
            for (i in 0 until listener.selectedItems.size) {
                listener.selectedNames.element.add(
                    listener.field.supportedValues[listener.selectedItems[i]]
                )
                // Each selected item is looked up in field.supportedValues; items mapping to A and
                // C give "A, C".
                selectSummary.element += listener.field.supportedValues[listener.selectedItems[i]]
                // Commas between values
                if (i + 1 != listener.selectedItems.size) {
                    selectSummary.element += ", "
                }
            }
        }
        // The branch tests selectedNames, which ConfirmSelectionClickListener empties before
        // dismissing so that this method refills it.
        if (listener.selectedNames.element.size > 0) {
            listener.holder.itemView.findViewById<TextView>(IdResources.selected_values).text =
                selectSummary.element
            listener.holder.getFormController()!!.putFormValue(
                listener.field.label,
                listener.selectedNames.element
            )
            listener.holder.getFormController()!!.updateNextButton()
            listener.holder.itemView.findViewById<TextView>(IdResources.selected_values).setTextColor(
                Color.BLACK
            )
        } else {
            listener.holder.getFormController()!!.putFormValue(listener.field.label, "")
            listener.holder.itemView.findViewById<TextView>(IdResources.selected_values).text=listener.field.label
            listener.holder.itemView.findViewById<TextView>(IdResources.selected_values).setTextColor(
                ContextCompat.getColor(listener.context, ColorIds.placeholderColor)
            )
        }
    }


}
