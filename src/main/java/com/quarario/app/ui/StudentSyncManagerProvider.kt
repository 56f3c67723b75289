package com.quarario.app.ui

import android.content.Context
import com.quarario.app.data.StudentSyncManager
import com.quarario.app.data.StudentSyncWorker

/**
 * Always returns the one manager instance given at construction. Nothing is created per call.
 */
internal class StudentSyncManagerProvider(
    private val studentSyncManager: StudentSyncManager,
) : () -> StudentSyncManager {
    override fun invoke(): StudentSyncManager = studentSyncManager
}

/**
 * Gives StudentSyncWorker its manager and schedules the periodic student sync; called once when
 * the app's objects are built.
 */
internal fun startStudentSync(context: Context, studentSyncManager: StudentSyncManager) {
    StudentSyncWorker.syncManagerProvider = StudentSyncManagerProvider(studentSyncManager)
    StudentSyncWorker.setupPeriodicSync(context)
}
