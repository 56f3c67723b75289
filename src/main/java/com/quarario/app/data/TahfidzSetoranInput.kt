/*
 * Holds the same fields as TahfidzSetoranEntity except id, syncStatus, updatedAt and createdAt.
 */
package com.quarario.app.data

data class TahfidzSetoranInput(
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
)
