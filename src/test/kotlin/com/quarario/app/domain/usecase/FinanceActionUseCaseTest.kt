/*
 * Checks the gatekeeping and side-effect flags of FinanceActionUseCase. A refused call writes
 * nothing and carries the message of its refusal code: authMessage for school checks,
 * billingMessage for bill permissions. An input permission of false gives an empty
 * FinanceActionResult. Only a write that took effect sets shouldRefreshReport and
 * shouldEnqueueRealtimeSync. An update of a row already deleted is a no-op with both flags false.
 */
package com.quarario.app.domain.usecase

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.quarario.app.R
import com.quarario.app.data.AppUserRole
import com.quarario.app.data.CashAccountStore
import com.quarario.app.data.FinanceRepository
import com.quarario.app.data.MonthKeyFormatter
import com.quarario.app.data.TemplateGroupStore
import com.quarario.app.data.TransactionRecord
import com.quarario.app.data.TransactionType
import com.quarario.app.data.useStubSchool
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FinanceActionUseCaseTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun userWithoutPermissionOrOfAnotherSchoolIsRefusedWithTheCodesMessage() = runBlocking {
        val finance = FinanceRepository(context)
        val useCase = FinanceActionUseCase(context, finance, TemplateGroupStore(context), CashAccountStore(context))
        // Every field of the transaction is fixed except the input permission and the two school
        // ids, which are the cases under test.
        suspend fun add(canInput: Boolean, userSchool: String, activeSchool: String) = useCase.addTransaction(
            AppUserRole.BENDAHARA, canInput, "Ani", "ani", userSchool, activeSchool, TransactionType.INCOME, "SPP", 150_000, "SPP", "Citra", "Kas Utama"
        )
        // Without input permission nothing is written and nothing is said.
        assertEquals(FinanceActionResult(), add(false, "sch-a", "sch-a"))
        // The user's school is trimmed before the comparison, and the message quotes the trimmed
        // "sch-b" and then the active "sch-a".
        assertEquals(context.getString(R.string.auth_msg_user_school_id_denied, "sch-b", "sch-a"), add(true, " sch-b ", "sch-a").authMessage)
        // A blank active school counts as no school login, whatever the user's school is.
        assertEquals(context.getString(R.string.auth_msg_school_login_required_before_transaction), add(true, "sch-a", " ").authMessage)
        // An empty user school id is refused with its own message before any account is added.
        assertEquals(
            context.getString(R.string.auth_msg_user_school_id_missing),
            useCase.addCashAccount(AppUserRole.BENDAHARA, true, "sch-a", "", "Bank Baru").authMessage
        )
        // Bills name the role that may not act, or a fallback label without one.
        val guru = context.getString(AppUserRole.GURU.labelResId)
        // A GURU without permission gets a message that names the role by its label resource.
        assertEquals(context.getString(R.string.billing_no_permission_add, guru), useCase.addBill(AppUserRole.GURU, false, "Citra", "SPP", 1_000).billingMessage)
        // With a null role the message falls back to role_fallback_label.
        assertEquals(
            context.getString(R.string.billing_no_permission_pay, context.getString(R.string.role_fallback_label)),
            useCase.payBill(null, true, false, 1L, "Ani", "ani", "sch-a", "sch-a", null).billingMessage
        )

        // None of the refused calls above left a transaction, a bill or the new cash account
        // behind.
        assertEquals(emptyList<TransactionRecord>(), finance.loadAllTransactionsAcrossMonths())
        assertEquals(0, finance.observeBills().first().size)
        assertFalse("Bank Baru" in CashAccountStore(context).getAccounts())
    }

    @Test
    fun onlyAWriteThatTookEffectRefreshesTheReportAndQueuesASync() = runBlocking {
        // A successful write queues sync work, so WorkManager must be a test instance before the
        // use case runs.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        useStubSchool(context, "sch-a")
        val finance = FinanceRepository(context)
        val useCase = FinanceActionUseCase(context, finance, TemplateGroupStore(context), CashAccountStore(context))
        val month = MonthKeyFormatter.currentMonthKey()
        // The result that every write taking effect must return.
        val synced = FinanceActionResult(shouldRefreshReport = true, shouldEnqueueRealtimeSync = true)
        val added = useCase.addTransaction(
            AppUserRole.BENDAHARA, true, "Ani", "ani", "sch-a", "sch-a", TransactionType.INCOME, "SPP", 150_000, "SPP", "Citra", "Kas Utama"
        )
        assertEquals(synced, added)
        // single() also proves the add wrote exactly one row.
        val id = finance.loadAllTransactionsAcrossMonths().single().id
        // Deleting needs the month key of the row, which is the current month because the row was
        // just added.
        assertEquals(synced, useCase.deleteTransaction(AppUserRole.BENDAHARA, true, "Ani", "ani", "sch-a", "sch-a", id, month))
        // A deleted row cannot be edited: nothing to refresh or send.
        val edited = useCase.updateTransaction(AppUserRole.BENDAHARA, true, "Ani", "ani", "sch-a", "sch-a", id, month, "SPP", 1, "SPP", "Citra", "Kas Utama")
        assertEquals(FinanceActionResult(), edited)
    }
}
