/*
 * Empty-string state kept by rememberSaveable; each assignment reaches every composable reading it
 * and survives configuration changes.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Suppress("FunctionName")
@Composable
internal fun TransactionChatScreenNewCashText(): MutableState<String> =
    rememberSaveable { mutableStateOf("") }
