package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Guarda el valor inicial (oculto) de la propiedad showAddGroupDialog dentro del componente TransactionChatScreen.
 */
internal val transactionChatScreenShowAddGroupDialog: () -> MutableState<Boolean> = {
    mutableStateOf(false)
}
