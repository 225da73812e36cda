package com.teltelin.dailyscoop.model.request

/**
 * Credentials of a log-in; RequestParams.getLoginParams signs them.
 */
data class Authentication(val email: String, val password: String)
