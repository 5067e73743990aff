/* Stand-in for androidx.databinding.ViewDataBinding: the binding type the mappers hand back. */
package androidx.databinding;

public abstract class ViewDataBinding {
}
