/*
 * Shows a checkbox list of string values and records the ticked ones in a LinkedHashMap from value
 * to its row position. The map is the caller's own object, so the caller reads the selection
 * straight from it, and entries it already holds appear ticked when rows bind. Each bind resets
 * the checkbox from the map, and the click listener writes the new checked state back. The map,
 * not the recycled views, is therefore the source of truth.
 */
package com.obvotec.mileren.mileren.LoginFlow.Register;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvotec.mileren.mileren.IdResources;
import com.obvotec.mileren.mileren.LayoutIds;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.LinkedHashMap;

public final class SelectableValuesAdapter extends RecyclerView.Adapter<SelectableValuesAdapter.ValueViewHolder> {

    private String[] values;
    private LinkedHashMap<String, Integer> selectedValues;

    /**
     * Values are expected to be distinct, since the map is keyed by value text; two equal values
     * would share one selection.
     */
    public SelectableValuesAdapter(LinkedHashMap<String, Integer> map, String[] values) {
        super();
        Intrinsics.checkParameterIsNotNull(map, "map");
        Intrinsics.checkParameterIsNotNull(values, "values");

        this.values = values;
        selectedValues = map;
        this.values = values;
    }

    public final LinkedHashMap<String, Integer> getSelectedValues() { return selectedValues; }

    public final String[] getValues() { return values; }

    @Override
    public void onBindViewHolder(ValueViewHolder holder, final int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        TextView valueText = holder.getValueText();
        final Ref.ObjectRef<CheckBox> checkBoxRef = new Ref.ObjectRef<>();

        (checkBoxRef.element = holder.getCheckBox()).setChecked(false);
        if(selectedValues.containsKey(values[position])) {
            checkBoxRef.element.setChecked(true);
        }

        // CheckBox toggles its state before the click listener runs, so isChecked() here is the
        // new state. With values {"Red", "Green", "Blue"}, ticking Green then Red gives {Green=1,
        // Red=0} in that order; unticking Green then removes its entry.
        checkBoxRef.element.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if(checkBoxRef.element.isChecked()) {
                    getSelectedValues().put(values[position], position);
                } else {
                    getSelectedValues().remove(values[position]);
                }

            }
        });
        valueText.setText(values[position]);
    }

    @Override
    public int getItemCount() { return values.length; }

    @Override
    public SelectableValuesAdapter.ValueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");

        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.value_item, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(v, "v");
        return new ValueViewHolder(v);
    }

    public static final class ValueViewHolder extends RecyclerView.ViewHolder {
        private TextView valueText;
        private CheckBox checkBox;

        public final CheckBox getCheckBox() { return checkBox; }

        public final TextView getValueText() { return valueText; }

        public ValueViewHolder(View v) {
            super(v);
            Intrinsics.checkParameterIsNotNull(v, "v");
            View textView = v.findViewById(IdResources.value_txt);
            Intrinsics.checkExpressionValueIsNotNull(textView, "v.findViewById(R.id.value_txt)");
            this.valueText = (TextView)textView;
            View checkBoxView = v.findViewById(IdResources.checkBox);
            Intrinsics.checkExpressionValueIsNotNull(checkBoxView, "v.findViewById(R.id.checkBox)");
            this.checkBox = (CheckBox)checkBoxView;
        }
    }

}
