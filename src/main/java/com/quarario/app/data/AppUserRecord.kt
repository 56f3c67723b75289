package com.quarario.app.data

data class AppUserRecord(
    val id: Long,
    val schoolId: String,
    val schoolKeyId: String,
    val fullName: String,
    val username: String,
    val photoBase64: String,
    val role: AppUserRole,
    val studentName: String?,
    val phoneNumber: String,
    val email: String,
    val address: String,
    val status: String,
    val accessProfileRaw: String,
    // When the user last signed in, where the source knows it; the staff overview shows it for
    // today's sign-ins.
    val lastLoginAt: Long? = null
) {
    /**
     * Rebuilt from accessProfileRaw and role on every read, so changing either changes the result.
     */
    val accessProfile: UserAccessProfile
        get() = UserAccessProfile.fromRaw(accessProfileRaw, role)
}
