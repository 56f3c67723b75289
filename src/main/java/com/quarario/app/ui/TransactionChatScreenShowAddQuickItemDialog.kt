package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Crea el estado inicial (oculto) de showAddQuickItemDialog dentro del componente TransactionChatScreen.
 */
internal val transactionChatScreenShowAddQuickItemDialog: () -> MutableState<Boolean> = {
    mutableStateOf(false)
}
