/*
 * Returns a text-change handler that stores each new value in the activity-kind input state as
 * given.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun UpdateNewActivityKindInput(
    newActivityKindInput: MutableState<String>,
): (String) -> Unit = { value ->
    newActivityKindInput.value = value
}
