/*
 * Draws a 35 dp UserAvatarBadge from a display name and a base64 photo string, as a composable
 * lambda that takes a RowScope and ignores it.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal class TransactionChatBubbleReviewAvatar(
    private val inputByDisplayName: String,
    private val inputByPhotoBase64: String
) : @Composable (RowScope) -> Unit {
    @Composable override fun invoke(rowScope: RowScope) {
    UserAvatarBadge(
        displayName = inputByDisplayName,
        photoBase64 = inputByPhotoBase64,
        size = 35.dp
    )
    }
}
