package com.quarario.app.ui

import com.quarario.app.data.StudentSyncManager

/**
 * Always returns the one manager instance given at construction. Nothing is created per call.
 */
internal class StudentSyncManagerProvider(
    private val studentSyncManager: StudentSyncManager,
) : () -> StudentSyncManager {
    override fun invoke(): StudentSyncManager = studentSyncManager
}
