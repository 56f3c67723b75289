/*
 * Produces 64-character lowercase hex SHA-256 digests of a string's UTF-8 bytes and tests whether
 * a string already has that shape.
 */
package com.quarario.app.data

import java.security.MessageDigest
import java.util.Locale

object PasswordHasher {
    fun sha256(rawValue: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(rawValue.toByteArray(Charsets.UTF_8))
        return digest.joinToString(separator = "") { byte -> "%02x".format(Locale.US, byte) }
    }

    fun isSha256Hash(value: String): Boolean {
        // Uppercase hex is accepted too, though sha256 itself only emits lowercase.
        return value.length == 64 && value.all { ch -> ch in '0'..'9' || ch in 'a'..'f' || ch in 'A'..'F' }
    }
}
