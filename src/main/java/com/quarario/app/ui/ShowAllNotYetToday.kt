/*
 * Produces a fresh MutableState<Boolean> set to false on each call, so holders must reuse their
 * own instance.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object ShowAllNotYetToday : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean>  = mutableStateOf(false)
}
