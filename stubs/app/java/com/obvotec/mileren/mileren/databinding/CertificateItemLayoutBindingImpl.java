// Stands in for the binding data binding generates for layout/certificate_item_layout: the title and the
// date go straight into their TextViews.
package com.obvotec.mileren.mileren.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.obvotec.mileren.mileren.R;

public class CertificateItemLayoutBindingImpl extends CertificateItemBinding {
    public CertificateItemLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(root);
    }

    /**
     * Sets the text at once; generated bindings apply it on the next frame.
     */
    @Override
    public void setTitle(String title) {
        ((TextView) getRoot().findViewById(R.id.certificateTitle)).setText(title);
    }

    @Override
    public void setDate(String date) {
        ((TextView) getRoot().findViewById(R.id.certificate_date)).setText(date);
    }
}
