package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Crea el estado inicial (oculto) de la propiedad showSearchDialog de la pantalla de chat transaccional.
 */
internal val transactionChatScreenShowSearchDialog: () -> MutableState<Boolean> = {
    mutableStateOf(false)
}
