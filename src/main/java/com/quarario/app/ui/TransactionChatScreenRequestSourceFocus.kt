/*
 * Boolean state set false at first; because rememberSaveable saves it, a value set to true before
 * recreation reads true again afterwards.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Suppress("FunctionName")
@Composable
internal fun TransactionChatScreenRequestSourceFocus(): MutableState<Boolean> =
    rememberSaveable { mutableStateOf(false) }
