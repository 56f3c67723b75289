/*
 * Nullable String, null by default and kept through rememberSaveable; once set, a text stays until
 * the caller assigns null again.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Suppress("FunctionName")
@Composable
internal fun TransactionChatScreenItemErrorMessage(): MutableState<String?> =
    rememberSaveable { mutableStateOf<String?>(null) }
