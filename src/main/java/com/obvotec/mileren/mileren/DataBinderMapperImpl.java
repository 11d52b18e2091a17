/*
 * Maps this module's two data-bound layouts to their binding classes. A static table turns a
 * layout resource id into a local key of 1 or 2. getDataBinder then checks the view's tag against
 * the expected tag string and builds the matching binding. Layouts that are not in the table
 * return null.
 */
package com.obvotec.mileren.mileren;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvotec.mileren.mileren.databinding.CertificateItemLayoutBindingImpl;
import com.obvotec.mileren.mileren.databinding.EmptyCertificateItemBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Keys start at 1 because SparseIntArray.get returns 0 for a missing id, so 0 means this mapper
   * does not handle the layout.
   */
  private static final SparseIntArray layoutKeys = new SparseIntArray(2);

  static {
    layoutKeys.put(LayoutIds.certificate_item_layout, 1);
    layoutKeys.put(LayoutIds.empty_certificate_item, 2);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Example: certificate_item_layout maps to 1, while an unregistered id maps to 0 and skips to
    // the null return.
    int localizedLayoutId = this.layoutKeys.get(layoutId);
    if(localizedLayoutId > 0) {
      Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // Any other tag throws instead of building a binding class meant for a different layout.
          if ("layout/certificate_item_layout_0".equals(tag)) {
            return new CertificateItemLayoutBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for certificate_item_layout is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/empty_certificate_item_0".equals(tag)) {
            return new EmptyCertificateItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for empty_certificate_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // This mapper never binds a multi-view root. It only requires a tag on the first view, then
    // returns null.
    if((views != null) && (views.length != 0) && (this.layoutKeys.get(layoutId) > 0) && (views[0].getTag() == null)) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

}
