/*
 * A () -> MutableState<Boolean> factory; every call allocates fresh state holding false.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object ShowPrayerInputDialog : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean>  = mutableStateOf(false)
}
