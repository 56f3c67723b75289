package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.quarario.app.data.TransactionType

/**
 * Crea el estado inicial de selectedType dentro del componente TransactionChatScreen; empieza en EXPENSE.
 */
internal val transactionChatScreenSelectedType: () -> MutableState<TransactionType> = {
    mutableStateOf(TransactionType.EXPENSE)
}
