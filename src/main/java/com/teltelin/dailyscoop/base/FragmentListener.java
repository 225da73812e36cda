package com.teltelin.dailyscoop.base;

import androidx.appcompat.widget.Toolbar;

/**
 * What a fragment may ask of the activity that hosts it.
 */
public interface FragmentListener {

    /**
     * @return the host's toolbar, or null when it has none
     */
    Toolbar getToolbar();

    void popFragment();
}
