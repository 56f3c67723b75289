/*
 * Describes one session entry in a list as text fields plus an integer period, including its sync
 * status.
 */
package com.quarario.app.ui

data class KbmSessionListItemUi(
    val id: String,
    val dateKey: String,
    val kelas: String,
    val subject: String,
    val period: Int,
    val classroom: String,
    val materi: String,
    val syncStatus: String,
)
