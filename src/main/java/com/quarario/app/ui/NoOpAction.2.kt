package com.quarario.app.ui

import androidx.compose.runtime.Composable

/**
 * Click handler with no effect, for places that require a callback.
 */
@Composable
internal fun NoOpAction(): () -> Unit = {}
