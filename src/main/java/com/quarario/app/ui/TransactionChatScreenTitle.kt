package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Crea el estado inicial (vacio) de title dentro del componente TransactionChatScreen.
 */
internal val transactionChatScreenTitle: () -> MutableState<String> = {
    mutableStateOf("")
}
