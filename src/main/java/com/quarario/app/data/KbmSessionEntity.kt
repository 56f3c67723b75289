/*
 * Declares the Room table for class sessions, with one row per id.
 */
package com.quarario.app.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index allows at most one row for each combination of dateKey, kelas, subject and
 * period, and the updatedAt index speeds lookups ordered or filtered by time.
 */
@Entity(
    tableName = "kbm_sessions",
    indices = [Index(value = ["dateKey", "kelas", "subject", "period"], unique = true), Index(value = ["updatedAt"])]
)
data class KbmSessionEntity(
    @PrimaryKey val id: String,
    val dateKey: String,
    val kelas: String,
    val subject: String,
    val period: Int,
    val classroom: String = "",
    val materi: String,
    val metode: String,
    val catatanKelas: String,
    val tindakLanjut: String,
    val syncStatus: String,
    val updatedAt: Long,
    val createdAt: Long
)
