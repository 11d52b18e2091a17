/*
 * Two click listeners that open a list dialog for choosing several of a field definition's
 * supported values, then write the outcome back to a form row. Each click inflates a fresh layout,
 * titles its toolbar with the field label, builds a SelectableValuesAdapter from a label-to-index
 * map of the current choice, and shows the dialog. State that must outlive one click is passed in
 * as Ref holders or a shared list, so the caller and later clicks see the changes. This state
 * covers the dialog, the chosen indices, the label map and the summary text.
 * SelectDialogClickListener wires its buttons and dismiss handling inline, while
 * MultiSelectClickListener hands itself to separate listener classes.
 */
package com.obvotec.mileren.mileren.LoginFlow.Register

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.ColorIds
import com.obvotec.mileren.mileren.DrawableResources
import com.obvotec.mileren.mileren.IdResources
import com.obvotec.mileren.mileren.LayoutIds
import com.obvotec.mileren.mileren.StringResources
import kotlin.jvm.internal.Ref

/**
 * Opens a dialog listing definition.supportedValues for multiple choice. Shared state lives in Ref
 * holders so values set inside the listeners below are visible to the code that created this
 * listener.
 * The earlier form of MultiSelectClickListener below (select_dialog_layout); the register rows use that one.
 */
class SelectDialogClickListener(private val holder: FieldViewHolder,
                               private val context: Context,
                               private val definition: FieldDefinition,
                               private val dialogRef: Ref.ObjectRef<AlertDialog?>,
                               private val fieldValuesRef: Ref.ObjectRef<ArrayList<String>>,
                               private val selectedValuesRef: Ref.ObjectRef<List<String>>,
                               private val positionsRef: Ref.ObjectRef<LinkedHashMap<String, Int>>,
                               private val selectedItems: ArrayList<Int>,
                               private val selectedLabelsRef: Ref.ObjectRef<ArrayList<*>>,
                               private val selectedTextRef: Ref.ObjectRef<String>) : View.OnClickListener {
    /**
     * Builds and shows a new dialog on every click, so the toolbar, adapter and buttons are fresh
     * each time while the Ref holders and selectedItems carry the choice between opens.
     */
    override fun onClick(v: View?) {
        val builder = AlertDialog.Builder(context, StringResources.dialogTheme)
        // The context is cast to BaseActivity to reach its layout inflater, so the listener only
        // works when it is created with an activity of that type.
        val dialogView = (context as BaseActivity).layoutInflater.inflate(LayoutIds.selectDialogLayout, null)
        builder.setView(dialogView)

        val linearLayoutManager = LinearLayoutManager(context)

        val toolbar = dialogView.findViewById<Toolbar>(IdResources.dialogToolbar)

        toolbar.setTitleTextColor(Color.BLACK)
        toolbar.title = definition.label
        toolbar.setNavigationIcon(DrawableResources.navigationIcon)
        toolbar.setNavigationOnClickListener {
            // dialogRef is read when the arrow is tapped, and by then it holds the dialog created
            // below.
            dialogRef.element!!.dismiss()
        }

        dialogRef.element = builder.create()

        // For each entry of fieldValuesRef also found in selectedValuesRef, records its index
        // under its own text; for example, field values [x, y, z] with selected [z] add z→2. This
        // loop only adds entries, so picks from earlier opens stay in the map.
        for (i in 0..fieldValuesRef.element.size-1)
        {
            if (selectedValuesRef.element.contains(fieldValuesRef.element[i]))
            {
                positionsRef.element[fieldValuesRef.element[i]] = i
            }
        }
        val adapterRef = Ref.ObjectRef<SelectableValuesAdapter>()
        // The adapter's rows come from definition.supportedValues, while the positions in the map
        // come from indices into fieldValuesRef.
        adapterRef.element = SelectableValuesAdapter(positionsRef.element, definition.supportedValues.toTypedArray())

        val recyclerView = dialogView.findViewById<RecyclerView>(IdResources.valuesList)
        val clearButton = dialogView.findViewById<Button>(IdResources.clearButton)
        // Takes over the positions picked in the adapter before closing
        clearButton.setOnClickListener {
            selectedItems.clear()
            selectedLabelsRef.element.clear()
            for (item in adapterRef.element.selectedValues){
                selectedItems.add(item.value)
            }
            adapterRef.element.selectedValues.clear()
            dialogRef.element!!.dismiss()
        }
        val resetButton = dialogView.findViewById<Button>(IdResources.resetButton)
        // Resets only the adapter's pending picks and leaves selectedItems as it was, so the
        // dismiss handler redraws the previous choice.
        resetButton.setOnClickListener {
            adapterRef.element.selectedValues.clear()
            dialogRef.element!!.dismiss()
        }

        recyclerView.adapter = adapterRef.element
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.addItemDecoration(DividerItemDecoration(context, linearLayoutManager.orientation))

        // Runs on every dismissal, whatever closed the dialog, and redraws the row and updates the
        // form from selectedItems alone.
        dialogRef.element!!.setOnDismissListener(object : DialogInterface.OnDismissListener{
            override fun onDismiss(dialog: DialogInterface?) {
                // Cleared first so that text from an earlier dismissal is not appended to.
                selectedTextRef.element = ""
                if (selectedItems.size > 0) {
                    for (i in 0..selectedItems.size - 1) {
                        // Joins labels in selectedItems order; for example, supportedValues [A, B,
                        // C] with selectedItems [2, 0] give "C, A".
                        selectedTextRef.element += definition.supportedValues[selectedItems[i]]
                        if (i != selectedItems.size - 1) {
                            selectedTextRef.element += ", "
                        }
                    }
                }

                if (selectedItems.size > 0) {
                    holder.itemView.findViewById<TextView>(IdResources.selectedValues).text = selectedTextRef.element
                    holder.itemView.findViewById<TextView>(IdResources.selectedValues).setTextColor(Color.BLACK)
                    val values = mutableMapOf<String, Any>()
                     // The summary is split back on ", " into the list stored under the field
                     // name, so "C, A" becomes [C, A].
                     val array = selectedTextRef.element.split(", ")
                    values[definition.name] = array
                    holder.getFormController()!!.applyValues(values)
                }
                else
                {
                    // With nothing chosen, the field label is shown as a placeholder in the
                    // default text colour, and the presenter gets the empty choice.
                    holder.getFormController()!!.applyValues(mapOf(definition.name to emptyList<String>()))
                    holder.itemView.findViewById<TextView>(IdResources.selectedValues).text = definition.label
                    holder.itemView.findViewById<TextView>(IdResources.selectedValues).setTextColor(ContextCompat.getColor(context, ColorIds.defaultText));
                }
            }
        })
        dialogRef.element!!.show()

    }

}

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
        // Needs a BaseActivity context for the inflater, as in the listener above.
        val layoutInflater = (context as BaseActivity).layoutInflater
        val view = layoutInflater.inflate(LayoutIds.multiSelectDialog, null)
        builder.setView(view)
        val layoutManager = LinearLayoutManager(context)
        val toolBar = view.findViewById<androidx.appcompat.widget.Toolbar>(IdResources.toolbar)
        toolBar.setTitleTextColor(Color.BLACK)
        toolBar.title = field.label
        toolBar.setNavigationIcon(DrawableResources.backIcon)
        // The navigation, confirm, clear and dismiss handlers all receive this listener and work
        // through its public properties.
        toolBar.setNavigationOnClickListener(
            DismissDialogClickListener(
                this
            )
        )
        // Must be assigned before the dismiss listener is attached below, because that call goes
        // through dialogRef.element.
        dialogRef.element = builder.create()

        // Build a list of values that are already selected
        for (selectedVal in selectedItems) {
            // Maps each chosen index back to its label; for example, selectedItems [1] with
            // supportedValues [A, B] puts B→1. The map is not cleared here, so labels from earlier
            // opens remain.
            selectedValuesMap.element.put(field.supportedValues[selectedVal], selectedVal)
        }

        // Held in a Ref so that the confirm and clear handlers reach the adapter built on this
        // click.
        val adapterRef = Ref.ObjectRef<SelectableValuesAdapter>()
        adapterRef.element = SelectableValuesAdapter(
            selectedValuesMap.element,
            field.supportedValues.toTypedArray()
        )

        val list = view.findViewById<RecyclerView>(IdResources.valuesList)
        val confirmSelection =
            view.findViewById<Button>(IdResources.confirmButton)
        confirmSelection.setOnClickListener(
            ConfirmSelectionClickListener(
                this,
                adapterRef
            )
        )
        view.findViewById<Button>(IdResources.clearButton)
            .setOnClickListener(ClearSelectionClickListener(this, adapterRef))

        // Setup a recyclerView with just the supported values
        list.adapter = adapterRef.element
        list.layoutManager = layoutManager
        list.addItemDecoration(DividerItemDecoration(context, layoutManager.orientation))

        dialogRef.element.setOnDismissListener(
            SelectedValuesDismissListener(
                this
            )
        )
        dialogRef.element.show()
    }

}
