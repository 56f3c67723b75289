/*
 * Holds the raw fields for registering a school; organizationMode defaults to EDUCATION.
 */
package com.quarario.app.data

data class SchoolRegistrationInput(
    val schoolName: String,
    val npsn: String,
    val address: String,
    val phone: String,
    val email: String,
    val principalName: String,
    val schoolId: String,
    val keyId: String,
    val organizationMode: String = "EDUCATION",
)
