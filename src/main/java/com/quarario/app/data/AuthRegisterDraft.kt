package com.quarario.app.data

/**
 * Draft pendaftaran akun.
 */
data class AuthRegisterDraft(
    val fullName: String = "",
    val username: String = "",
    val password: String = "",
    val schoolId: String = "",
    val schoolKeyId: String = "",
    val photoBase64: String = "",
    val phoneNumber: String = "",
    val email: String = "",
    val address: String = "",
)
