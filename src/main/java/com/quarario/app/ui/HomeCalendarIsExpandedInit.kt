/*
 * Factory for the calendar expanded flag; each call returns a new collapsed state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val HomeCalendarIsExpandedInit: () -> MutableState<Boolean> = {
    mutableStateOf(false)
}
