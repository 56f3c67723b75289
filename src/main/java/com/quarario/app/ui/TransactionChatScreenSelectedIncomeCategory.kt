/*
 * Mutable String starting as ""; rememberSaveable keeps it per call position and writes it to
 * saved state for restoration after recreation.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Suppress("FunctionName")
@Composable
internal fun TransactionChatScreenSelectedIncomeCategory(): MutableState<String> =
    rememberSaveable { mutableStateOf("") }
