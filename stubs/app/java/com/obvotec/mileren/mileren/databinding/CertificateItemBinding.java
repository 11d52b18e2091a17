// Stands in for the binding class data binding generates for a certificate row (variables title and date):
// data binding is not served here.
package com.obvotec.mileren.mileren.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class CertificateItemBinding extends ViewDataBinding {
    protected CertificateItemBinding(View root) {
        super(root);
    }

    public abstract void setTitle(String title);

    public abstract void setDate(String date);
}
