/*
 * Boolean saveable state starting false and kept per call position in the composition, so it
 * persists while this call stays in place.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Suppress("FunctionName")
@Composable
internal fun TransactionChatScreenIsAmountConfirmed(): MutableState<Boolean> =
    rememberSaveable { mutableStateOf(false) }
