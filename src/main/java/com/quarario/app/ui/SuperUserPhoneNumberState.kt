/*
 * Each invocation yields a separate Compose string state starting empty, so callers never share
 * one.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SuperUserPhoneNumberState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
