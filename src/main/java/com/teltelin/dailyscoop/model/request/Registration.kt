package com.teltelin.dailyscoop.model.request

/**
 * A sign-up: the credentials and the device blackbox gathered by BlackBox.
 */
data class Registration(val email: String, val password: String, val blackBox: String)
