/*
 * Builds a new MutableState set to false each time it is invoked.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ShowTeachingScheduleScreenState : () -> MutableState<Boolean> { override fun invoke(): MutableState<Boolean> = mutableStateOf(false) }
