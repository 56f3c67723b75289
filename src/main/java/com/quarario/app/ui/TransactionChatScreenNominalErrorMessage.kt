/*
 * Nullable String remembered with rememberSaveable, starting null; null stands for no stored text,
 * and any other value persists across recreation.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Suppress("FunctionName")
@Composable
internal fun TransactionChatScreenNominalErrorMessage(): MutableState<String?> =
    rememberSaveable { mutableStateOf<String?>(null) }
