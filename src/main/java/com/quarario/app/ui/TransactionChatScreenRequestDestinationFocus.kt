/*
 * Saveable Boolean with a first value of false; it is stored in saved state, so a pending true
 * survives configuration changes.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Suppress("FunctionName")
@Composable
internal fun TransactionChatScreenRequestDestinationFocus(): MutableState<Boolean> =
    rememberSaveable { mutableStateOf(false) }
