package androidx.databinding;

/**
 * The component interface the binding compiler generates for an app, with one getter per binding
 * adapter class. The app has no binding adapters, so it is empty. (The binding compiler that would
 * generate it is not served.)
 */
public interface DataBindingComponent {
}
