package com.teltelin.dailyscoop.security

import java.security.MessageDigest

object EncryptionUtils {

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits; the request signatures use it.
     */
    @JvmStatic
    fun getHashMd5FromString(value: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(value.toByteArray(Charsets.UTF_8))
        val hex = StringBuilder(digest.size * 2)
        for (b in digest) {
            hex.append(String.format("%02x", b.toInt() and 0xff))
        }
        return hex.toString()
    }
}
