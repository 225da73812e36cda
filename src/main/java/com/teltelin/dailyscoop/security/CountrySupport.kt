package com.teltelin.dailyscoop.security

import com.teltelin.dailyscoop.model.response.Global

/**
 * Whether members of a country may use the app: the global settings list the supported
 * country codes. A missing code or list supports nobody.
 */
object CountrySupport {

    @JvmStatic
    fun check(global: Global, countryCode: String?): Boolean {
        if (countryCode.isNullOrBlank()) return false
        val supported = global.SUPPORTEDCOUNTRIES ?: return false
        return supported.any { it.trim().equals(countryCode.trim(), ignoreCase = true) }
    }
}
