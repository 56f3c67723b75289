package com.quarario.app.ui

import androidx.compose.runtime.Composable

/**
 * Three-string callback that ignores its arguments.
 */
@Composable
internal fun NoOpStringAction(): (String, String, String) -> Unit = { _, _, _ -> }
