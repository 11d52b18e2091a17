package com.obvotec.mileren.mileren.LoginFlow.Register

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.DrawableResources
import com.obvotec.mileren.mileren.IdResources
import com.obvotec.mileren.mileren.LayoutIds
import com.obvotec.mileren.mileren.StringResources
import kotlin.jvm.internal.Ref

/**
 * Opens a dialog listing field.supportedValues for multiple choice. Shared state lives in Ref
 * holders so the helper listeners (confirm, clear, dismiss) read and replace the same dialog,
 * names and summary.
 */
class MultiSelectClickListener(
    val holder: FieldViewHolder, val context: Context,
    val field: FieldDefinition,
    val dialogRef: Ref.ObjectRef<AlertDialog>,
    val selectedItems: ArrayList<Int>,
    val selectedValuesMap: Ref.ObjectRef<LinkedHashMap<String, Int>>,
    val selectedNames: Ref.ObjectRef<ArrayList<String>>,
    val summary: Ref.ObjectRef<String>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val builder = AlertDialog.Builder(context, StringResources.dialogTheme)
        // context must be a BaseActivity, otherwise this cast throws.
        val dialogView = (context as BaseActivity).layoutInflater.inflate(LayoutIds.multiSelectDialog, null)
        builder.setView(dialogView)

        val linearLayoutManager = LinearLayoutManager(context)

        val toolbar = dialogView.findViewById<Toolbar>(IdResources.toolbar)

        toolbar.setTitleTextColor(Color.BLACK)
        toolbar.title = field.label
        toolbar.setNavigationIcon(DrawableResources.backIcon)
        toolbar.setNavigationOnClickListener(
            DismissDialogClickListener(
                this
            )
        )

        // The dialog is stored before the child listeners need it; they read dialogRef when
        // clicked.
        dialogRef.element = builder.create()

        // Build a list of values that are already selected
        for (selectedVal in selectedItems) {
            // The map is never cleared here, so entries from earlier opens stay; keys are value
            // names and values are their indices.
            selectedValuesMap.element.put(field.supportedValues[selectedVal], selectedVal)
        }

        // The adapter is wrapped in a Ref so the confirm and clear listeners share this instance.
        val adapterRef = Ref.ObjectRef<SelectableValuesAdapter>()
        adapterRef.element = SelectableValuesAdapter(
            selectedValuesMap.element,
            field.supportedValues.toTypedArray()
        )

        val recyclerView = dialogView.findViewById<RecyclerView>(IdResources.valuesList)
        val confirmSelection =
            dialogView.findViewById<Button>(IdResources.confirmButton)
        confirmSelection.setOnClickListener(
            ConfirmSelectionClickListener(
                this,
                adapterRef
            )
        )
        dialogView.findViewById<Button>(IdResources.clearButton)
            .setOnClickListener(ClearSelectionClickListener(this, adapterRef))

        // Setup a recyclerView with just the supported values
        recyclerView.adapter = adapterRef.element
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.addItemDecoration(DividerItemDecoration(context, linearLayoutManager.orientation))

        // Runs on every way the dialog closes: the toolbar icon, either button, or back and
        // outside taps; the summary is then rebuilt.
        dialogRef.element.setOnDismissListener(
            SelectedValuesDismissListener(
                this
            )
        )
        dialogRef.element.show()

    }

}
