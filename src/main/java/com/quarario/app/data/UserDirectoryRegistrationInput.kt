/*
 * Carries the data submitted to register a user in the directory, with the role already typed as
 * AppUserRole.
 */
package com.quarario.app.data

/**
 * organizationMode defaults to "EDUCATION"; studentName is the only nullable field.
 */
data class UserDirectoryRegistrationInput(
    val schoolId: String,
    val schoolKeyId: String,
    val organizationMode: String = "EDUCATION",
    val fullName: String,
    val username: String,
    val photoBase64: String,
    val password: String,
    val role: AppUserRole,
    val studentName: String?,
    val phoneNumber: String,
    val email: String,
    val address: String,
    val status: String,
    val accessProfileRaw: String
)
