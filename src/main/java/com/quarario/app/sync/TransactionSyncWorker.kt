/*
 * Runs one sync pass. It succeeds at once when remote sync is not configured. Otherwise it asks
 * the repository to push pending transactions, and asks WorkManager to retry on a false result or
 * on any thrown exception.
 */
package com.quarario.app.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.quarario.app.data.FinanceRepository

class TransactionSyncWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        val repository = FinanceRepository(applicationContext)
        if (!repository.isRemoteSyncConfigured()) {
            return Result.success()
        }

        return runCatching {
            if (repository.syncPendingTransactions()) Result.success() else Result.retry()
        }.getOrElse {
            Result.retry()
        }
    }
}
