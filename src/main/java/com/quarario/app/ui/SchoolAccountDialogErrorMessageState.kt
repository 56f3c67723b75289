/*
 * Creates a fresh nullable error state that starts at null, meaning no error shown.
 */
package com.quarario.app.ui

import androidx.compose.runtime.mutableStateOf

internal object SchoolAccountDialogErrorMessageState : () -> androidx.compose.runtime.MutableState<String?> {
    override fun invoke(): androidx.compose.runtime.MutableState<String?> = mutableStateOf<String?>(null)
}
