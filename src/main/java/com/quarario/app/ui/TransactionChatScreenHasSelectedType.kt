/*
 * Saveable Boolean, false at first; because the MutableState itself is returned, callers can
 * delegate to it with "by" and assign it directly.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Suppress("FunctionName")
@Composable
internal fun TransactionChatScreenHasSelectedType(): MutableState<Boolean> =
    rememberSaveable { mutableStateOf(false) }
