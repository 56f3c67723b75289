/*
 * String state starting empty and restored by rememberSaveable; callers should treat "" as the
 * unset case, since that is the first value.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Suppress("FunctionName")
@Composable
internal fun TransactionChatScreenQuickItemTargetGroupTitle(): MutableState<String> =
    rememberSaveable { mutableStateOf("") }
