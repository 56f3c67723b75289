/*
 * Boolean flag starting false and stored with rememberSaveable, so once set to true it stays true
 * across recomposition and configuration changes.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Suppress("FunctionName")
@Composable
internal fun TransactionChatScreenHasPickedDescriptionCategory(): MutableState<Boolean> =
    rememberSaveable { mutableStateOf(false) }
