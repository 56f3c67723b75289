/*
 * Produces a separate String MutableState per call, with "FINANCE" as its initial value.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TransactionTabModeState : () -> MutableState<String> { override fun invoke(): MutableState<String> = mutableStateOf("FINANCE") }
