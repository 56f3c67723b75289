/*
 * Mirrors the registration input as a stored directory entry, but keeps the role as a plain
 * String.
 */
package com.quarario.app.data

/**
 * There is no organizationMode field here; studentName is the only nullable property.
 */
data class UserDirectoryUserRecord(
    val schoolId: String,
    val schoolKeyId: String,
    val fullName: String,
    val username: String,
    val photoBase64: String,
    val password: String,
    val role: String,
    val studentName: String?,
    val phoneNumber: String,
    val email: String,
    val address: String,
    val status: String,
    val accessProfileRaw: String
)
