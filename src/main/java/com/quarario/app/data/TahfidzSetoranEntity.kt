/*
 * Room table of tahfidz setoran records, each keyed by a string id, holding the student, surah,
 * ayat and page range, grade, score, follow-up and a sync status with timestamps.
 */
package com.quarario.app.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The composite index speeds lookups that filter by date, then student, then category; the
 * separate updatedAt index serves filtering or sorting by change time.
 */
@Entity(
    tableName = "tahfidz_setoran",
    indices = [Index(value = ["dateKey", "studentId", "category"]), Index(value = ["updatedAt"])]
)
data class TahfidzSetoranEntity(
    @PrimaryKey val id: String,
    val dateKey: String,
    val studentId: String,
    val studentName: String,
    val groupId: String,
    val musyrifUsername: String,
    val category: String,
    val surah: String,
    val ayatFrom: Int,
    val ayatTo: Int,
    val pageFrom: Int,
    val pageTo: Int,
    val grade: String,
    val score: Int,
    val note: String,
    val followUp: String,
    val syncStatus: String,
    val updatedAt: Long,
    val createdAt: Long,
)
