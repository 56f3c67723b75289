/*
 * Gates every finance write a screen asks for. Each public action takes the caller's permission
 * flags and school ids, rejects early with an empty result or a localized message, and only then
 * calls FinanceRepository, TemplateGroupStore or CashAccountStore. Transaction and bill writes end
 * in a FinanceActionResult whose sync flag is set only when the write succeeded and remote sync is
 * configured, and withRealtimeSync turns that flag into a TransactionSyncScheduler job. Template
 * and cash account edits take another route and push master data through the repository instead of
 * queueing a job. Every action except addBill runs the public school check.
 */
package com.quarario.app.domain.usecase

import android.content.Context
import com.quarario.app.R
import com.quarario.app.data.AppUserRole
import com.quarario.app.data.CashAccountStore
import com.quarario.app.data.FinanceRepository
import com.quarario.app.data.TemplateGroupStore
import com.quarario.app.data.TransactionType
import com.quarario.app.sync.TransactionSyncScheduler

/**
 * Runs finance actions for the current user. Each action checks permission first, then the school
 * match, then writes through the repository or a store, then decides whether a realtime sync is
 * due.
 */
class FinanceActionUseCase(
    private val appContext: Context,
    private val financeRepository: FinanceRepository,
    private val templateGroupStore: TemplateGroupStore,
    private val cashAccountStore: CashAccountStore
) {
    /**
     * Records a new transaction stamped with who entered it; the caller passes the user's identity
     * on every call because the use case holds no session state.
     */
    suspend fun addTransaction(
        role: AppUserRole?,
        canInputTransactions: Boolean,
        currentUserName: String,
        currentUsername: String,
        currentUserSchoolId: String,
        activeSchoolId: String,
        type: TransactionType,
        title: String,
        amount: Long,
        category: String,
        sourceDetail: String,
        destinationDetail: String
    ): FinanceActionResult {
        // A user without input rights or a role gets a default result with no message, so the
        // caller shows nothing; this runs before the school check, so such a user never sees a
        // school error.
        if (!canInputTransactions || role == null) return FinanceActionResult()
        // A non-null message means the school guard failed; it comes back as authMessage and the
        // repository is never called.
        val schoolGuardMessage = validateUserSchoolAccess(activeSchoolId, currentUserSchoolId)
        if (schoolGuardMessage != null) return FinanceActionResult(authMessage = schoolGuardMessage)
        // Only the identity fields are trimmed; title, category and details go through untouched.
        // inputBySchoolId takes the trimmed active id, not the user's, so after a case-insensitive
        // match the stored casing is the active school's.
        val ok = financeRepository.addTransaction(
            title,
            amount,
            category,
            sourceDetail,
            destinationDetail,
            type,
            inputByName = currentUserName.trim(),
            inputByUsername = currentUsername.trim(),
            inputByRole = role.name,
            inputBySchoolId = activeSchoolId.trim()
        )
        // Success or failure goes to the shared result builder, which also decides on sync.
        return transactionWriteResult(ok)
    }

    /**
     * Same gating as addTransaction; the row is addressed by transactionId together with monthKey,
     * and the current editor's identity is sent along with the new values.
     */
    suspend fun updateTransaction(
        role: AppUserRole?,
        canInputTransactions: Boolean,
        currentUserName: String,
        currentUsername: String,
        currentUserSchoolId: String,
        activeSchoolId: String,
        transactionId: Long,
        monthKey: String,
        title: String,
        amount: Long,
        category: String,
        sourceDetail: String,
        destinationDetail: String
    ): FinanceActionResult {
        if (!canInputTransactions || role == null) return FinanceActionResult()
        val schoolGuardMessage = validateUserSchoolAccess(activeSchoolId, currentUserSchoolId)
        if (schoolGuardMessage != null) return FinanceActionResult(authMessage = schoolGuardMessage)
        val ok = financeRepository.updateTransaction(
            transactionId = transactionId,
            monthKey = monthKey,
            title = title,
            amount = amount,
            category = category,
            sourceDetail = sourceDetail,
            destinationDetail = destinationDetail,
            inputByName = currentUserName.trim(),
            inputByUsername = currentUsername.trim(),
            inputByRole = role.name,
            inputBySchoolId = activeSchoolId.trim()
        )
        return transactionWriteResult(ok)
    }

    /**
     * Deletion sends the acting user's identity but no new values; a false return from the
     * repository becomes a result with no sync.
     */
    suspend fun deleteTransaction(
        role: AppUserRole?,
        canInputTransactions: Boolean,
        currentUserName: String,
        currentUsername: String,
        currentUserSchoolId: String,
        activeSchoolId: String,
        transactionId: Long,
        monthKey: String
    ): FinanceActionResult {
        if (!canInputTransactions || role == null) return FinanceActionResult()
        val schoolGuardMessage = validateUserSchoolAccess(activeSchoolId, currentUserSchoolId)
        if (schoolGuardMessage != null) return FinanceActionResult(authMessage = schoolGuardMessage)
        val ok = financeRepository.deleteTransaction(
            transactionId = transactionId,
            monthKey = monthKey,
            inputByName = currentUserName.trim(),
            inputByUsername = currentUsername.trim(),
            inputByRole = role.name,
            inputBySchoolId = activeSchoolId.trim()
        )
        return transactionWriteResult(ok)
    }

    /**
     * Unlike the transaction actions, this one gates only on canInputTransactions before the
     * school check, because role is non-null here.
     */
    suspend fun addTemplateGroup(
        role: AppUserRole,
        canInputTransactions: Boolean,
        activeSchoolId: String,
        currentUserSchoolId: String,
        type: TransactionType,
        groupTitle: String
    ): FinanceActionResult {
        if (!canInputTransactions) return FinanceActionResult()
        val schoolGuardMessage = validateUserSchoolAccess(activeSchoolId, currentUserSchoolId)
        if (schoolGuardMessage != null) return FinanceActionResult(authMessage = schoolGuardMessage)
        // The store's Boolean says whether anything changed; false ends the action at once, so
        // nothing is pushed remotely.
        val updated = templateGroupStore.addGroup(type, groupTitle)
        if (!updated) return FinanceActionResult()
        // Master data goes to the remote side directly here rather than through
        // TransactionSyncScheduler.
        if (financeRepository.isRemoteSyncConfigured()) financeRepository.pushMasterDataFromLocal()
        // Every outcome past the guards returns the same empty result, so the caller cannot tell a
        // change from a no-op.
        return FinanceActionResult()
    }

    /**
     * Adds one quick item under groupTitle for the given type, with the same guards and push rule
     * as addTemplateGroup.
     */
    suspend fun addTemplateQuickItem(
        role: AppUserRole,
        canInputTransactions: Boolean,
        activeSchoolId: String,
        currentUserSchoolId: String,
        type: TransactionType,
        groupTitle: String,
        itemTitle: String
    ): FinanceActionResult {
        if (!canInputTransactions) return FinanceActionResult()
        val schoolGuardMessage = validateUserSchoolAccess(activeSchoolId, currentUserSchoolId)
        if (schoolGuardMessage != null) return FinanceActionResult(authMessage = schoolGuardMessage)
        val updated = templateGroupStore.addQuickItem(type, groupTitle, itemTitle)
        if (!updated) return FinanceActionResult()
        if (financeRepository.isRemoteSyncConfigured()) financeRepository.pushMasterDataFromLocal()
        return FinanceActionResult()
    }

    /**
     * Removal follows the add path step for step: guard, store change, push only on change.
     */
    suspend fun deleteTemplateGroup(
        role: AppUserRole,
        canInputTransactions: Boolean,
        activeSchoolId: String,
        currentUserSchoolId: String,
        type: TransactionType,
        groupTitle: String
    ): FinanceActionResult {
        if (!canInputTransactions) return FinanceActionResult()
        val schoolGuardMessage = validateUserSchoolAccess(activeSchoolId, currentUserSchoolId)
        if (schoolGuardMessage != null) return FinanceActionResult(authMessage = schoolGuardMessage)
        val updated = templateGroupStore.deleteGroup(type, groupTitle)
        if (!updated) return FinanceActionResult()
        if (financeRepository.isRemoteSyncConfigured()) financeRepository.pushMasterDataFromLocal()
        return FinanceActionResult()
    }

    suspend fun deleteTemplateQuickItem(
        role: AppUserRole,
        canInputTransactions: Boolean,
        activeSchoolId: String,
        currentUserSchoolId: String,
        type: TransactionType,
        groupTitle: String,
        itemTitle: String
    ): FinanceActionResult {
        if (!canInputTransactions) return FinanceActionResult()
        val schoolGuardMessage = validateUserSchoolAccess(activeSchoolId, currentUserSchoolId)
        if (schoolGuardMessage != null) return FinanceActionResult(authMessage = schoolGuardMessage)
        val updated = templateGroupStore.deleteQuickItem(type, groupTitle, itemTitle)
        if (!updated) return FinanceActionResult()
        if (financeRepository.isRemoteSyncConfigured()) financeRepository.pushMasterDataFromLocal()
        return FinanceActionResult()
    }

    /**
     * Cash accounts are keyed by accountName alone, with no type, and follow the same guard, store
     * and push sequence as the template actions.
     */
    suspend fun addCashAccount(
        role: AppUserRole,
        canInputTransactions: Boolean,
        activeSchoolId: String,
        currentUserSchoolId: String,
        accountName: String
    ): FinanceActionResult {
        if (!canInputTransactions) return FinanceActionResult()
        val schoolGuardMessage = validateUserSchoolAccess(activeSchoolId, currentUserSchoolId)
        if (schoolGuardMessage != null) return FinanceActionResult(authMessage = schoolGuardMessage)
        val updated = cashAccountStore.addAccount(accountName)
        if (!updated) return FinanceActionResult()
        if (financeRepository.isRemoteSyncConfigured()) financeRepository.pushMasterDataFromLocal()
        return FinanceActionResult()
    }

    /**
     * Mirrors addCashAccount but removes the named account.
     */
    suspend fun deleteCashAccount(
        role: AppUserRole,
        canInputTransactions: Boolean,
        activeSchoolId: String,
        currentUserSchoolId: String,
        accountName: String
    ): FinanceActionResult {
        if (!canInputTransactions) return FinanceActionResult()
        val schoolGuardMessage = validateUserSchoolAccess(activeSchoolId, currentUserSchoolId)
        if (schoolGuardMessage != null) return FinanceActionResult(authMessage = schoolGuardMessage)
        val updated = cashAccountStore.deleteAccount(accountName)
        if (!updated) return FinanceActionResult()
        if (financeRepository.isRemoteSyncConfigured()) financeRepository.pushMasterDataFromLocal()
        return FinanceActionResult()
    }

    /**
     * Bills are gated only by canManageBills; no school id is passed or checked, and role serves
     * only to name the role in the refusal message.
     */
    suspend fun addBill(
        role: AppUserRole?,
        canManageBills: Boolean,
        studentName: String,
        billTitle: String,
        amount: Long
    ): FinanceActionResult {
        // The refusal text uses the role's label resource, or the fallback label when role is
        // null; for example, a null role with canManageBills false yields the add-permission
        // message filled with the fallback label.
        if (!canManageBills) {
            val roleLabel = role?.let { appContext.getString(it.labelResId) } ?: appContext.getString(R.string.role_fallback_label)
            val message = appContext.getString(R.string.billing_no_permission_add, roleLabel)
            return FinanceActionResult(billingMessage = message)
        }
        // The repository returns a success flag and a message; the message is passed back whether
        // the bill was added or not.
        val result = financeRepository.addBill(studentName, billTitle, amount)
        // A sync is queued only when the add succeeded and remote sync is configured; a failed add
        // queues nothing, even with sync on.
        val shouldEnqueueRealtimeSync = result.success && financeRepository.isRemoteSyncConfigured()
        return FinanceActionResult(
            billingMessage = result.message,
            shouldEnqueueRealtimeSync = shouldEnqueueRealtimeSync
        ).withRealtimeSync()
    }

    /**
     * Paying needs canPayBills and a non-null role; unlike addBill, it then runs the school check
     * and stamps the payer's identity.
     */
    suspend fun payBill(
        role: AppUserRole?,
        canPayBills: Boolean,
        isBillingScopedToStudent: Boolean,
        billId: Long,
        currentUserName: String,
        currentUsername: String,
        currentUserSchoolId: String,
        activeSchoolId: String,
        currentStudentName: String?
    ): FinanceActionResult {
        // Here a null role is refused with a billing message, whereas the transaction actions
        // return an empty result for it.
        if (!canPayBills || role == null) {
            val roleLabel = role?.let { appContext.getString(it.labelResId) } ?: appContext.getString(R.string.role_fallback_label)
            val message = appContext.getString(R.string.billing_no_permission_pay, roleLabel)
            return FinanceActionResult(billingMessage = message)
        }
        val schoolGuardMessage = validateUserSchoolAccess(activeSchoolId, currentUserSchoolId)
        if (schoolGuardMessage != null) return FinanceActionResult(authMessage = schoolGuardMessage)
        // When billing is scoped to a student, currentStudentName is passed as given, null
        // included; otherwise payerStudentName is always null.
        val result = financeRepository.payBill(
            billId = billId,
            payerStudentName = if (isBillingScopedToStudent) currentStudentName else null,
            inputByName = currentUserName.trim(),
            inputByUsername = currentUsername.trim(),
            inputByRole = role.name,
            inputBySchoolId = activeSchoolId.trim()
        )
        val shouldEnqueueRealtimeSync = result.success && financeRepository.isRemoteSyncConfigured()
        // Positional arguments: result.success lands in the third slot, the same slot
        // transactionWriteResult fills with its ok value.
        return FinanceActionResult(
            null,
            result.message,
            result.success,
            shouldEnqueueRealtimeSync = shouldEnqueueRealtimeSync
        ).withRealtimeSync()
    }

    /**
     * A result that asks for a realtime sync queues it, so every caller of these actions gets it.
     */
    // Only a transaction write that succeeded refreshes the report (the third argument), and it
    // queues a realtime sync when remote sync is configured.
    private suspend fun transactionWriteResult(ok: Boolean): FinanceActionResult = if (ok) {
        // With ok = true and remote sync off, the result still carries true in the third slot but
        // the flag is false, so no job is queued.
        FinanceActionResult(null, null, true, shouldEnqueueRealtimeSync = financeRepository.isRemoteSyncConfigured()).withRealtimeSync()
    } else FinanceActionResult(null, null, false, shouldEnqueueRealtimeSync = false)

    /**
     * also returns the same instance, so it chains onto a return; the scheduling is a side effect
     * that runs only after the write has finished.
     */
    private fun FinanceActionResult.withRealtimeSync(): FinanceActionResult = also {
        if (shouldEnqueueRealtimeSync) TransactionSyncScheduler.enqueueRealtimeSync(appContext)
    }

    /**
     * Returns null when access is allowed, else a localized message; the checks run in the order
     * active id, user id, match, so the first failure decides the text.
     */
    fun validateUserSchoolAccess(activeSchoolId: String, userSchoolId: String): String? {
        val activeId = activeSchoolId.trim()
        // A blank active school takes precedence over every other problem, even a blank user id.
        if (activeId.isBlank()) return appContext.getString(R.string.auth_msg_school_login_required_before_transaction)
        val userId = userSchoolId.trim()
        if (userId.isBlank()) return appContext.getString(R.string.auth_msg_user_school_id_missing)
        // Both ids are trimmed and compared ignoring case, so active " A1 " and user "a1" pass;
        // the denial message names both trimmed ids.
        if (!userId.equals(activeId, ignoreCase = true)) return appContext.getString(R.string.auth_msg_user_school_id_denied, userId, activeId)
        return null
    }
}
