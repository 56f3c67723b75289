/*
 * Renders the account buttons of a settings list item. It chooses between a guest layout and a
 * signed-in layout from the isGuestUser flag fixed at construction. Calling the instance as a
 * function emits the composables, and each button forwards its click straight to the matching
 * callback passed in.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SettingsAuthItem(
    private val isGuestUser: Boolean,
    private val onLogin: () -> Unit,
    private val onRegister: () -> Unit,
    private val onLogout: () -> Unit
) {
    @Composable
    internal operator fun invoke(itemScope: LazyItemScope) {
        // Guests get two side-by-side buttons for login and register, while anyone else gets a
        // single full-width button wired to onLogout.
        if (isGuestUser) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Giving both buttons weight(1f) splits the row's width equally between them.
                Button(
                    onClick = onLogin,
                    modifier = Modifier.weight(1f),
                    content = settingsScreenLambda4
                )
                OutlinedButton(
                    onClick = onRegister,
                    modifier = Modifier.weight(1f),
                    content = settingsScreenLambda5
                )
            }
        } else {
            Button(
                onClick = onLogout,
                modifier = Modifier.fillMaxWidth(),
                content = settingsScreenLambda6
            )
        }
    }
}
