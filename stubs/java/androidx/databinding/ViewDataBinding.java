/*
 * Stand-in for androidx.databinding.ViewDataBinding, the base class of the binding classes that
 * the data binding compiler would generate (its runtime is not served here). The project's own
 * binding classes extend it and hold their layout's views.
 */
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {

    private final View mRoot;

    protected ViewDataBinding(View root) {
        mRoot = root;
    }

    /** The outermost view of the bound layout. */
    public View getRoot() {
        return mRoot;
    }
}
