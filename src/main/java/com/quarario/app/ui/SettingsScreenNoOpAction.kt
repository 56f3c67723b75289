/*
 * Shared click handler that does nothing, for rows shown only as information.
 */
package com.quarario.app.ui

internal object SettingsScreenNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
