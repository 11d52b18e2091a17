/*
 * Gson-mapped wrapper that holds the list of registration field definitions read from a JSON
 * object's "Fields" array; @Keep stops a code shrinker from removing or renaming it.
 */
package com.obvotec.mileren.mileren.LoginFlow.Register;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class Field implements Serializable {

    @SerializedName(value = "Fields")
    private ArrayList<FieldDefinition> fields = new ArrayList<>();

    public final ArrayList<FieldDefinition> getFields() { return this.fields; }

    public final void setFields(ArrayList<FieldDefinition> fields) {
        this.fields = fields;
    }
}
