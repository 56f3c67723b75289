/*
 * Renders one user record as a card with display name, a handle line with role label and status,
 * an access summary, then a row of actions. Delete and edit do not change anything themselves.
 * They only write this record's username into caller-owned state holders, leaving the holders'
 * owner to act on those values. The reset-token button calls its callback directly. Which buttons
 * appear depends on whether the record is the signed-in user and on super-user rights.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.quarario.app.R
import com.quarario.app.data.AppUserRecord

@Composable
internal fun AppUserRecord.UserAccessCardContent(
    accessSummary: String,
    currentUsername: String,
    isSuperUser: Boolean,
    onIssueResetToken: (String) -> Unit,
    deletingUsername: MutableState<String?>,
    editingUsername: MutableState<String?>,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Falls back to the username when the full name is empty or only whitespace, so a full
        // name of "  " for user "ana" shows "ana".
        Text(
            fullName.ifBlank { username },
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
        )
        // Joins the username, the role's resolved label string and the status with bullets on one
        // line.
        Text(
            "@$username • ${stringResource(role.labelResId)} • $status",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            accessSummary,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // The comparison ignores case, so "Ana" and "ana" both count as the current user. The
            // same test also gates the reset and delete buttons below.
            if (username.equals(currentUsername, ignoreCase = true)) {
                Text(
                    stringResource(R.string.user_access_current_user),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                // Empty placeholder keeps the action buttons at the end of the row
                Text("")
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Reset tokens are offered only to super users, and never for their own account.
                if (isSuperUser && !username.equals(currentUsername, ignoreCase = true)) {
                    TextButton(onClick = { onIssueResetToken(username) }) {
                        Text(stringResource(R.string.user_access_issue_reset_token))
                    }
                }
                // Delete is never offered on the current user's own card.
                if (!username.equals(currentUsername, ignoreCase = true)) {
                    // Tapping only marks this username as pending deletion; nothing is deleted
                    // here.
                    TextButton(onClick = { deletingUsername.value = this@UserAccessCardContent.username }) {
                        Text(stringResource(R.string.user_access_delete_user))
                    }
                }
                // Edit appears on every card, including the current user's, and just stores this
                // username in the editing holder.
                TextButton(onClick = { editingUsername.value = this@UserAccessCardContent.username }) {
                    Text(stringResource(R.string.user_access_edit))
                }
            }
        }
    }
}
