package com.teltelin.dailyscoop.model.repo

import com.teltelin.dailyscoop.model.local.preference.ApiPreference
import com.teltelin.dailyscoop.model.local.preference.AppPreference
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The preferences every repository reads and writes, injected from Koin.
 */
open class BaseRepository : KoinComponent {
    val mApiPref: ApiPreference by inject()
    val mAppPref: AppPreference by inject()

    /** The app id and version the API calls send */
    protected val appId = 29
    protected val appVersion = 18
}
