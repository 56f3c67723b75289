/*
 * Supplies handlers that accept string arguments and do nothing, for callback slots that need one.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable

@Composable
internal fun NoOpStringAction(): (String, String, String) -> Unit = { _, _, _ -> }

private object NoOpStringAction : (String) -> Unit {
    override fun invoke(it: String) {
    }
}
