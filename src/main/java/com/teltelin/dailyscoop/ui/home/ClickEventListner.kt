/*
 * Callback for a clicked view, its position and a featured flag.
 */
package com.teltelin.dailyscoop.ui.home

import android.view.View

interface ClickEventListner {
    fun onClickView(view: View?, pos: Int, featured: Boolean)
}
