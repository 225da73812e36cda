package com.teltelin.dailyscoop.ui.common

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object UiUtils {

    /**
     * Hides the soft keyboard from the window the view is in.
     */
    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
