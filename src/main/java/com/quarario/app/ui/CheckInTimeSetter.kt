/*
 * Replaces the held string state with each value it is invoked with.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class CheckInTimeSetter(
    private val adminCheckInTime: MutableState<String>
) : (String) -> Unit {
  override fun invoke(it: String) {
    adminCheckInTime.value = it
  }
}
