package com.teltelin.dailyscoop.config

object AppConfig {
    /**
     * Minimum time in ms between two profile fetches; within it the saved profile is used.
     */
    const val USER_STATUS_UPDATE_DELAY = 5 * 60 * 1000L
}
