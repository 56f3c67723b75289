/*
 * Forwards a transaction edit to the finance use case, taking the user's role, input permission,
 * name, username and both school IDs from the given state snapshot.
 */
package com.quarario.app.ui

import com.quarario.app.domain.usecase.FinanceActionResult

suspend fun FinanceViewModel.updateTransactionResult(state: FinanceUiState, transactionId: Long, monthKey: String, title: String, amount: Long, category: String, sourceDetail: String, destinationDetail: String): FinanceActionResult {
        return financeActionUseCase.updateTransaction(state.currentUserRole, state.canInputTransactions, state.currentUserName, state.currentUsername, state.currentUserSchoolId, state.schoolId, transactionId, monthKey, title, amount, category, sourceDetail, destinationDetail)
    }
