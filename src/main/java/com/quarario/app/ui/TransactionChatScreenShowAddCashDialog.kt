package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Crea el estado inicial (oculto) de showAddCashDialog dentro del componente TransactionChatScreen.
 */
internal val transactionChatScreenShowAddCashDialog: () -> MutableState<Boolean> = {
    mutableStateOf(false)
}
