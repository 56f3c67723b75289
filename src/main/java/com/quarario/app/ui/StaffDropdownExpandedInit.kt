/*
 * Singleton initializer that returns a fresh collapsed (false) expanded state for the staff
 * dropdown on each call.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object StaffDropdownExpandedInit : () -> MutableState<Boolean> {
	override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
