package com.teltelin.dailyscoop.model.response

import com.google.gson.annotations.SerializedName

/**
 * One app of the drawer's lists. isInstalled is filled on the device, not by the server.
 */
class SwagbucksApps {
    var name: String? = null
    var text_one: String? = null
    /** Label of the app's button; an empty one gets KEEP EARNING or DOWNLOAD NOW */
    var text_two: String? = null
    /** Address of the app's icon */
    var icon: String? = null
    /** Package name */
    var bundleid: String? = null

    @SerializedName("featured")
    var isFeatured: Boolean = false

    @Transient
    var isInstalled: Boolean = false
}
