/*
 * Invoking it returns an independent observable Boolean that starts false; separate calls share no
 * value.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object ShowAllCheckedOutToday : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean>  = mutableStateOf(false)
}
