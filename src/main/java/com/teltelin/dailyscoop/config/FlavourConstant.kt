package com.teltelin.dailyscoop.config

object FlavourConstant {
    /**
     * True in the points flavour, which shows "points" instead of SB and hides the apps list.
     */
    const val IS_MY_POINT = false
}
