package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Crea el estado inicial (vacio) de selectedTransferSourceCashAccount dentro del componente TransactionChatScreen.
 */
internal val transactionChatScreenSelectedTransferSourceCashAccount: () -> MutableState<String> = {
    mutableStateOf("")
}
