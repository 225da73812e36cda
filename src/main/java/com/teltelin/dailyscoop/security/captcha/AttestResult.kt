package com.teltelin.dailyscoop.security.captcha

/**
 * Fields of the SafetyNet attestation response, all optional.
 */
data class AttestResult(
    val nonce: String? = null,
    val timestampMs: Long = 0,
    val apkPackageName: String? = null,
    val apkCertificateDigestSha256: String? = null,
    val apkDigestSha256: String? = null,
    val isCtsProfileMatch: Boolean = false,
    val isBasicIntegrity: Boolean = false
)
