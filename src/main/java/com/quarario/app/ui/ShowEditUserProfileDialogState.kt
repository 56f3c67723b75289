/*
 * Private factory whose invoke creates a separate Compose Boolean state, initially false, per
 * call.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object ShowEditUserProfileDialogState : () -> MutableState<Boolean> { override fun invoke(): MutableState<Boolean> = mutableStateOf(false) }
