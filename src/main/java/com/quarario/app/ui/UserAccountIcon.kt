/*
 * Composable content for the account button. Guests see a fixed settings gear, and signed-in users
 * see an avatar badge built from their name and photo.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class UserAccountIcon(
    val currentUserPhoto: String?,
    val uiState: State<FinanceUiState>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading uiState.value here makes this content recompose when guest status or the user's
        // names change. The gear passes null as its content description.
        if (uiState.value.isGuestUser) {
                        Icon(Icons.Rounded.Settings, null, modifier = Modifier.size(28.dp))
                    } else {
                        // The display name falls back to the username when currentUserName is
                        // blank, meaning empty or whitespace only. The photo string is passed
                        // through unchanged, including null.
                        UserAvatarBadge(
                            displayName = uiState.value.currentUserName.ifBlank { uiState.value.currentUsername },
                            photoBase64 = currentUserPhoto,
                            size = 36.dp
                        )
                    }
    }
}
