/*
 * Mutable String that starts empty; rememberSaveable stores it in saved state, so text typed
 * before rotation is still there afterwards.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Suppress("FunctionName")
@Composable
internal fun TransactionChatScreenNewGroupText(): MutableState<String> =
    rememberSaveable { mutableStateOf("") }
