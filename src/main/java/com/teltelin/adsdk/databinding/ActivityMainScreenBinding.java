/*
 * Binds the main ad screen, finding its loading indicator by id once, when the binding is built.
 */
package com.teltelin.adsdk.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.teltelin.adsdk.R;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Binding of activity_main_screen.
 */
public class ActivityMainScreenBinding extends ViewDataBinding {

    public final AVLoadingIndicatorView loader;

    public ActivityMainScreenBinding(View root) {
        super(root);
        loader = root.findViewById(R.id.loader);
    }
}
