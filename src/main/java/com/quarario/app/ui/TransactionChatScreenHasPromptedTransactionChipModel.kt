/*
 * Boolean state set to false at first; the lambda runs only when no saved value exists, and
 * otherwise the restored flag is returned.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Suppress("FunctionName")
@Composable
internal fun TransactionChatScreenHasPromptedTransactionChipModel(): MutableState<Boolean> {
    return rememberSaveable { mutableStateOf(false) }
}
