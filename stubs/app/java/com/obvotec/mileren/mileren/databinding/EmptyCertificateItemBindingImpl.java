// Stands in for the binding data binding generates for layout/empty_certificate_item, which binds no
// variable.
package com.obvotec.mileren.mileren.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class EmptyCertificateItemBindingImpl extends ViewDataBinding {
    public EmptyCertificateItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(root);
    }
}
