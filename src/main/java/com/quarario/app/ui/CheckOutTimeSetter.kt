/*
 * Writes every string it receives into the held mutable state, overwriting the previous value.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class CheckOutTimeSetter(
    private val adminCheckOutTime: MutableState<String>
) : (String) -> Unit {
  override fun invoke(it: String) {
    adminCheckOutTime.value = it
  }
}
