/*
 * Runs a background student sync through the StudentSyncManager returned by a settable provider,
 * and schedules that work with WorkManager. The companion enqueues either a unique periodic
 * request or a unique one-time request, and both need a connected network. I/O errors ask
 * WorkManager to retry with backoff, and any other error ends the run as failed.
 */
package com.quarario.app.data

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.io.IOException
import java.util.concurrent.TimeUnit

class StudentSyncWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // If no provider is set, the run returns failure rather than retry, so WorkManager will
        // not reschedule this attempt.
        val manager = syncManagerProvider?.invoke()
            ?: return Result.failure()

        return runCatching { manager.syncStudents() }
            .fold(
                onSuccess = { Result.success() },
                onFailure = { error ->
                    if (error is IOException) {
                        // The retry delay follows the request's exponential backoff: for the
                        // periodic request it waits 30 s, then 60 s, then 120 s, and so on.
                        Result.retry()
                    } else {
                        Result.failure()
                    }
                }
            )
    }

    companion object {
        private const val UNIQUE_ONE_TIME_WORK_NAME = "student_sync_one_time_work"
        const val UNIQUE_WORK_NAME = "student_sync_periodic_work"

        /**
         * Volatile, so a provider set on one thread is seen by the worker thread that reads it in
         * doWork.
         */
        @Volatile
        var syncManagerProvider: (() -> StudentSyncManager)? = null

        fun setupPeriodicSync(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val request = PeriodicWorkRequestBuilder<StudentSyncWorker>(15, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .build()

            // KEEP leaves an already scheduled periodic job untouched, so calling this again does
            // not reset its timer.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                UNIQUE_WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request
            )
        }

        fun enqueueOneTimeSync(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val request = OneTimeWorkRequestBuilder<StudentSyncWorker>()
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 15, TimeUnit.SECONDS)
                .build()

            // REPLACE cancels any pending or running one-time sync under this name before
            // enqueuing the new one. The one-time work uses a different name, so the periodic job
            // is not affected.
            WorkManager.getInstance(context).enqueueUniqueWork(
                UNIQUE_ONE_TIME_WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                request
            )
        }
    }
}
