// Stands in for androidx.databinding.DataBindingComponent (data binding is not served here): the component
// handed to the binding mappers; the app binds no adapters through it, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
