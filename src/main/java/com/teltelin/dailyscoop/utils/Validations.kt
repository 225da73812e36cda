package com.teltelin.dailyscoop.utils

object Validations {

    private val EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$")

    fun isEmailValid(email: String): Boolean = EMAIL.matches(email)

    /**
     * At least 6 characters, with at least one letter and one digit (see signup_invalid_password).
     */
    fun isPasswordValid(password: String): Boolean =
        password.length >= 6 && password.any { it.isLetter() } && password.any { it.isDigit() }
}
