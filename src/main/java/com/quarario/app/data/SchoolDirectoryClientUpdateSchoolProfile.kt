/*
 * Updates a school's profile through generic row-based CRUD calls and then logs the school in
 * again to return the fresh account. The row is located by matching column A to the school id and
 * column B to the key id. A failed lookup or update returns null, while a lookup that succeeds
 * with no matching row returns an invalid-data result.
 */
package com.quarario.app.data

import com.quarario.app.R

internal suspend fun SchoolDirectoryClient.updateSchoolProfileBody(
    schoolId: String,
    keyId: String,
    schoolName: String,
    npsn: String,
    address: String,
    phone: String,
    email: String,
    principalName: String,
): SchoolAuthResult? {
    val normalizedSchoolId = schoolId.trim()
    val normalizedKeyId = keyId.trim()
    if (normalizedSchoolId.isBlank() || normalizedKeyId.isBlank()) {
        return SchoolAuthResult(false, appContext.getString(R.string.auth_msg_school_data_invalid))
    }

    val criteria =
        mapOf(
            "A" to normalizedSchoolId,
            "B" to normalizedKeyId,
        )
    val existing = crudFindFirstRow(criteria)
    if (!existing.isSuccess) return null
    val row =
        existing.row
            ?: return SchoolAuthResult(false, appContext.getString(R.string.auth_msg_school_data_invalid))
    val updatedAt = System.currentTimeMillis().toString()

    // Trimmed form values go to columns C through H and the epoch-millisecond timestamp to L;
    // blank values are not filtered out before the update.
    val updateData =
        linkedMapOf(
            "C" to schoolName.trim(),
            "D" to npsn.trim(),
            "E" to address.trim(),
            "F" to phone.trim(),
            "G" to email.trim(),
            "H" to principalName.trim(),
            "L" to updatedAt,
        )
    val updated = crudUpdateByRow(row, updateData)
    if (!updated) return null

    return loginSchool(normalizedSchoolId, normalizedKeyId)
}
