// Stands in for androidx.databinding.DataBindingUtil (data binding is not served here): inflates a layout
// and asks the app's mapper, then the mappers it depends on, for the binding of that layout.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static final DataBinderMapper APP_MAPPER = new com.mileren.civicamyacademy.DataBinderMapperImpl();

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, false);
        // A null parent with attachToParent throws here; the real one leaves the view unattached.
        if (attachToParent) parent.addView(view);
        return (T) bind(APP_MAPPER, view, layoutId);
    }

    private static ViewDataBinding bind(DataBinderMapper mapper, View view, int layoutId) {
        ViewDataBinding binding = mapper.getDataBinder(null, view, layoutId);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            if (binding == null) binding = bind(dependency, view, layoutId);
        }
        return binding;
    }
}
