package com.quarario.app.data

// Values that already look like a SHA-256 hash are kept (lowercased); anything else is hashed.
internal fun normalizeStoredPassword(rawPassword: String): String {
    val value = rawPassword.trim()
    if (value.isBlank()) return ""
    return if (PasswordHasher.isSha256Hash(value)) {
        value.lowercase()
    } else {
        PasswordHasher.sha256(value)
    }
}

// Stored values that are not a hash are compared as plain text.
internal fun isPasswordMatch(storedPassword: String, inputPassword: String): Boolean {
    val stored = storedPassword.trim()
    if (stored.isBlank()) return false
    return if (PasswordHasher.isSha256Hash(stored)) {
        stored.equals(PasswordHasher.sha256(inputPassword.trim()), ignoreCase = true)
    } else {
        stored == inputPassword.trim()
    }
}

internal fun AppUserEntity.toRecord(): AppUserRecord {
    return AppUserRecord(
        id = id,
        schoolId = schoolId,
        schoolKeyId = schoolKeyId,
        fullName = fullName,
        username = username,
        photoBase64 = photoBase64,
        role = AppUserRole.fromRaw(role),
        studentName = studentName,
        phoneNumber = phoneNumber,
        email = email,
        address = address,
        status = status,
        accessProfileRaw = accessProfileRaw
    )
}

// Strips a data-URI prefix and whitespace, and converts URL-safe base64 to the standard alphabet.
internal fun normalizePhotoBase64(rawPhoto: String): String {
    val value = rawPhoto.trim()
    if (value.isBlank()) return ""
    val body = value.substringAfter("base64,", value)
        .replace(Regex("\\s+"), "")
        .replace('-', '+')
        .replace('_', '/')
    return body
}

internal fun normalizeComparablePhone(rawPhone: String): String {
    val value = rawPhone.trim()
    if (value.isBlank()) return ""
    val digits = value.filter { it.isDigit() }
    return digits.ifBlank { value }
}
