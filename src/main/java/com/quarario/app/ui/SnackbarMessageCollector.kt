/*
 * Shows each emitted string in a snackbar. Because showSnackbar suspends until that snackbar is
 * dismissed, later messages wait their turn.
 */
package com.quarario.app.ui

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

internal class SnackbarMessageCollector<T>(
    private val snackbarHostState: SnackbarHostState
) : FlowCollector<String> {

    override suspend fun emit(value: String) {
        snackbarHostState.showSnackbar(value)
    }
}
