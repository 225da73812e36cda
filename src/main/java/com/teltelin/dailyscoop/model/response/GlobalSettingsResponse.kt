package com.teltelin.dailyscoop.model.response

/**
 * The global settings answer: unlike the other answers its message is the settings object.
 */
class GlobalSettingsResponse {
    var status: Int = 0
    var message: Global? = null
}
