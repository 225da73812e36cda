package com.teltelin.dailyscoop.model.response

import java.io.Serializable

/**
 * Fills and unfills of one ad network in an ad flow; handed to the fragments in their arguments.
 */
class AdFillData : Serializable {
    var networkID: Int = 0
    var fills: Int = 0
    var unfills: Int = 0

    companion object {
        private const val serialVersionUID = 1L
    }
}
