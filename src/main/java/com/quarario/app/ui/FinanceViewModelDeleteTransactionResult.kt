/*
 * Deletes a finance transaction by handing the use case the current user's role, input permission
 * and identity, both taken from the UI state.
 */
package com.quarario.app.ui

import com.quarario.app.domain.usecase.FinanceActionResult

/**
 * Two school ids are passed: the user's own school and the active school from the state.
 */
internal suspend fun FinanceViewModel.deleteTransactionResult(
    state: FinanceUiState,
    transactionId: Long,
    monthKey: String
): FinanceActionResult =
    financeActionUseCase.deleteTransaction(
        role = state.currentUserRole,
        canInputTransactions = state.canInputTransactions,
        currentUserName = state.currentUserName,
        currentUsername = state.currentUsername,
        currentUserSchoolId = state.currentUserSchoolId,
        activeSchoolId = state.schoolId,
        transactionId = transactionId,
        monthKey = monthKey
    )
