/* Stand-in for androidx.databinding.DataBindingComponent (data-binding runtime, not served as a jar here). */
package androidx.databinding;

public interface DataBindingComponent {
}
