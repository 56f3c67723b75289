/*
 * Holds the dialog texts and the schedules to delete together.
 */
package com.quarario.app.ui

import com.quarario.app.data.TeachingScheduleEntity

internal data class BulkScheduleDeleteRequest(
    val title: String,
    val description: String,
    val resultLabel: String,
    val items: List<TeachingScheduleEntity>
)
