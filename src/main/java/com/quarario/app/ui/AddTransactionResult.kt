/*
 * Sends a new transaction from the view model to the finance action use case. It combines the
 * caller's type, title, amount, category and details with the current user's role, input
 * permission and identity fields, all read from the UI state.
 */
package com.quarario.app.ui

import com.quarario.app.data.TransactionType
import com.quarario.app.domain.usecase.FinanceActionResult

internal suspend fun FinanceViewModel.addTransactionResult(
    state: FinanceUiState,
    type: TransactionType,
    title: String,
    amount: Long,
    category: String,
    sourceDetail: String,
    destinationDetail: String
): FinanceActionResult {
    return financeActionUseCase.addTransaction(
        state.currentUserRole,
        state.canInputTransactions,
        state.currentUserName,
        state.currentUsername,
        state.currentUserSchoolId,
        state.schoolId,
        type,
        title,
        amount,
        category,
        sourceDetail,
        destinationDetail
    )
}
