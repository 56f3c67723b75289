package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Crea el estado inicial (vacio) de la propiedad transactionSearchQuery de la pantalla de chat transaccional.
 */
internal val transactionChatScreenTransactionSearchQuery: () -> MutableState<String> = {
    mutableStateOf("")
}
