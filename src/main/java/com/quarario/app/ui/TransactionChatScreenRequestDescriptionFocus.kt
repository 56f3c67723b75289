/*
 * Boolean starting false, kept by rememberSaveable; a true value persists through recreation until
 * the caller resets it to false.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Suppress("FunctionName")
@Composable
internal fun TransactionChatScreenRequestDescriptionFocus(): MutableState<Boolean> =
    rememberSaveable { mutableStateOf(false) }
