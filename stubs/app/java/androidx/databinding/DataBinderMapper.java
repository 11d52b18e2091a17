// Stands in for androidx.databinding.DataBinderMapper (data binding is not served here): maps a layout id
// and its inflated view to the binding for it; null when the layout is not the mapper's.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Has no getLayoutId or convertBrIdToString, unlike the real class.
 */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId);

    /** The mappers this one relies on for the layouts it does not map itself. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
