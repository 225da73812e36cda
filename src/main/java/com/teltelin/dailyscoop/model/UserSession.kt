/*
 * Holds the current user and token as mutable state shared process-wide.
 */
package com.teltelin.dailyscoop.model

import com.teltelin.dailyscoop.model.response.User

object UserSession {
    var user: User? = null
    /**
     * Empty string, not null, until a token is assigned.
     */
    var token: String = ""
}
