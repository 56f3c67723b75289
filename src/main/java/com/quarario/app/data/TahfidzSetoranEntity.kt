package com.quarario.app.data

/**
 * Stored form of a setoran: the input fields plus id, syncStatus, updatedAt and createdAt.
 */
data class TahfidzSetoranEntity(
    val id: String,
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
