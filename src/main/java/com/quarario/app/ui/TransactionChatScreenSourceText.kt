package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Crea el estado inicial (vacio) de sourceText dentro del componente TransactionChatScreen.
 */
internal val transactionChatScreenSourceText: () -> MutableState<String> = {
    mutableStateOf("")
}
