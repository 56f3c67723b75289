/*
 * Supplies a do-nothing () -> Unit for slots that require a click handler.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable

private object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}

@Composable
internal fun NoOpAction(): () -> Unit = {}
