/*
 * Schedules TransactionSyncWorker through WorkManager in two ways: a unique periodic job every 15
 * minutes and a unique one-time job for immediate syncing. Both jobs share one constraint that
 * holds them until the device has a connected network.
 */
package com.quarario.app.sync

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object TransactionSyncScheduler {
    /**
     * The periodic and one-time jobs need different unique names so that neither policy can cancel
     * or keep the other job.
     */
    private const val PERIODIC_SYNC_WORK_NAME = "keuangan_periodic_sync"
    private const val REALTIME_SYNC_WORK_NAME = "keuangan_realtime_sync"
    private val networkConstraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    fun schedulePeriodicSync(context: Context) {
        val request = PeriodicWorkRequestBuilder<TransactionSyncWorker>(15, TimeUnit.MINUTES)
            .setConstraints(networkConstraints)
            .build()

        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(
                PERIODIC_SYNC_WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request
            )
    }

    fun enqueueRealtimeSync(context: Context) {
        val request = OneTimeWorkRequestBuilder<TransactionSyncWorker>()
            .setConstraints(networkConstraints)
            .build()

        WorkManager.getInstance(context)
            .enqueueUniqueWork(
                REALTIME_SYNC_WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                request
            )
    }
}
