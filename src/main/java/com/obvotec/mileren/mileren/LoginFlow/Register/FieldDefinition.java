/*
 * Describes one registration form field as parsed from JSON: its key, display label, input type,
 * whether it is required or admin-only, a validation expression and the list of allowed values.
 * The String and List getters never hand back null. Instead they throw Kotlin's
 * UninitializedPropertyAccessException naming the property, so a definition whose JSON lacked one
 * of those keys fails on first read.
 */
package com.obvotec.mileren.mileren.LoginFlow.Register;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.List;

public final class FieldDefinition implements Serializable {

    @SerializedName(value = "Name")
    public String name;

    /**
     * Throws instead of returning null when Name was absent; the public field itself can still be
     * read directly as null.
     */
    public final String getName() {
        String name = this.name;
        if(name == null) {
            Intrinsics.throwUninitializedPropertyAccessException("name");
        }

        return name;
    }

    public final void setName(String name) {
        Intrinsics.checkParameterIsNotNull(name, "<set-?>");
        this.name = name;
    }

    @SerializedName(value = "Label")
    public String label;

    public final String getLabel() {
        String label = this.label;
        if(label == null) {
            Intrinsics.throwUninitializedPropertyAccessException("label");
        }

        return label;
    }

    @SerializedName(value = "IsMandatory")
    private boolean mandatory;

    public final boolean isMandatory() { return this.mandatory; }

    @SerializedName(value = "IsAdminOnly")
    private boolean adminOnly;

    public final boolean isAdminOnly() { return this.adminOnly; }

    @SerializedName(value = "Type")
    public String type;

    public final String getType() {
        String type = this.type;
        if(type == null) {
          Intrinsics.throwUninitializedPropertyAccessException("type");
        }

        return type;
    }

    /**
     * Starts as an empty string, unlike the other text properties, and its getter has no null
     * check.
     */
    @SerializedName(value = "ValidationExpression")
    private String validationExpression = "";

    public final String getValidationExpression() { return this.validationExpression; }

    @SerializedName(value = "SupportedValues")
    public List<String> supportedValues;

    public final List<String> getSupportedValues() {
        List<String> supportedValues = this.supportedValues;
        if(supportedValues == null) {
            Intrinsics.throwUninitializedPropertyAccessException("supportedValues");
        }

        return supportedValues;
    }

}
