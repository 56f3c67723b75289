/*
 * String state whose first value is the literal "DESCRIPTION"; any later assignment replaces it
 * and is what rememberSaveable restores after recreation.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Suppress("FunctionName")
@Composable
internal fun TransactionChatScreenInputStageName(): MutableState<String> =
    rememberSaveable { mutableStateOf("DESCRIPTION") }
