/*
 * Checks that the realtime sync queued by FinanceActionUseCase and the periodic sync from
 * TransactionSyncScheduler both run the same transaction sync. The realtime run pushes the local
 * row, which is then marked synced. The periodic run pulls a row pushed from another device.
 * runWork finds each unique work by name, releases its constraints and period through the
 * WorkManager test driver, and polls the local data until the expected change appears.
 */
package com.quarario.app.sync

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.quarario.app.data.AppUserRole
import com.quarario.app.data.CashAccountStore
import com.quarario.app.data.FinanceRepository
import com.quarario.app.data.TemplateGroupStore
import com.quarario.app.data.TransactionType
import com.quarario.app.data.otherDeviceRow
import com.quarario.app.data.pushAsOtherDevice
import com.quarario.app.data.useStubSchool
import com.quarario.app.domain.usecase.FinanceActionUseCase
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TransactionSyncWorkerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /** Meets the constraints (and the period) of the unique work [name], then waits until [done] holds. */
    private suspend fun runWork(name: String, done: suspend () -> Boolean) {
        // Exactly one WorkInfo must exist under the unique name. get() blocks on the returned
        // future.
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get().single()
        val driver = WorkManagerTestInitHelper.getTestDriver(context)!!
        // Test WorkManager holds enqueued work until the driver reports its constraints as met.
        driver.setAllConstraintsMet(work.id)
        // A periodic request also waits for its period, so that delay is released as well.
        if (work.periodicityInfo != null) driver.setPeriodDelayMet(work.id)
        // Polls every 50 ms and fails with a timeout after 10 seconds if the work never produced
        // the change.
        withTimeout(10_000) { while (!done()) delay(50) }
    }

    @Test
    fun realtimeSyncQueuedByTheUseCaseAndThePeriodicSyncRunTheSameSync() = runBlocking {
        // Robolectric does not start the manifest's androidx.startup provider: tests get a test WorkManager.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        // The active school is set to "sch-worker", which the user's school must match for the add
        // to pass.
        useStubSchool(context, "sch-worker")
        val finance = FinanceRepository(context)
        val useCase = FinanceActionUseCase(context, finance, TemplateGroupStore(context), CashAccountStore(context))
        // The user's school matches the active one with other case and spaces.
        val added = useCase.addTransaction(
            AppUserRole.BENDAHARA, true, "Ani", "ani", " SCH-WORKER ", "sch-worker", TransactionType.INCOME, "Infaq", 50_000, "Infaq", "Jamaah", "Kas Utama"
        )
        assertTrue(added.shouldEnqueueRealtimeSync)
        // The realtime work has run once the only local row is marked synced.
        runWork("keuangan_realtime_sync") { finance.loadAllTransactionsAcrossMonths().single().isSynced }

        TransactionSyncScheduler.schedulePeriodicSync(context)
        // The row has id "tablet-2:x:1" and is dated now, so it lands in a month that
        // loadAllTransactionsAcrossMonths reads.
        pushAsOtherDevice(context, "sch-worker", otherDeviceRow("tablet-2:x:1", 1, "Beli spidol", System.currentTimeMillis(), "sch-worker"))
        // The periodic run must pull the other device's row into the local store.
        runWork("keuangan_periodic_sync") { finance.loadAllTransactionsAcrossMonths().any { it.title == "Beli spidol" } }
    }
}
