package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Crea el estado inicial (oculto) de showTransactionChipModelDialog dentro del componente TransactionChatScreen.
 */
internal val transactionChatScreenShowTransactionChipModelDialog: () -> MutableState<Boolean> = {
    mutableStateOf(false)
}
