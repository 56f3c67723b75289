/*
 * Room row for one user account in app_users, keyed by a generated id, with non-unique indexes on
 * schoolId and username; studentName is the only nullable field.
 */
package com.quarario.app.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "app_users",
    indices = [Index("schoolId"), Index("username")]
)
/**
 * Leaving id at 0 lets Room assign the key on insert.
 */
data class AppUserEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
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
    val accessProfileRaw: String,
    val createdAt: Long
)
