/*
 * Renders the profile block of a settings list: an avatar with name, handle, role and status, then
 * four labelled detail lines, then three account actions. Every displayed field is a plain string
 * given at construction, and each blank value except the username is replaced by the
 * caller-supplied unknown text. Whether each action is enabled comes from isGuestUser and
 * canEditPassword. Clicks go to the given callbacks or, for logging out everywhere, to a
 * SettingsLogoutAllAction built around the shared dialog state.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.ManageAccounts
import androidx.compose.material.icons.rounded.Security
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class SettingsProfileItem(
    private val currentUserName: String,
    private val currentUsername: String,
    private val currentUserRoleLabel: String,
    private val currentUserStatus: String,
    private val currentUserPhotoBase64: String,
    private val currentUserSchoolId: String,
    private val currentUserPhoneNumber: String,
    private val currentUserEmail: String,
    private val currentUserAddress: String,
    private val unknown: String,
    private val isGuestUser: Boolean,
    private val canEditPassword: Boolean,
    private val onEditUserProfile: () -> Unit,
    private val onEditPassword: () -> Unit,
    private val dialog: MutableState<String?>
) {
    @Composable
    internal fun renderIn(itemScope: LazyItemScope) {
        // with makes the LazyItemScope the receiver for the whole section, so scope members are
        // available to the content below.
        with(itemScope) {
            SettingsSection(title = "Profil & akun") {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The avatar falls back to currentUsername when currentUserName is
                            // blank, while the text beside it falls back to unknown. For example,
                            // a name of "  " and a username "user01" give the badge "user01" but
                            // show unknown as the name.
                            UserAvatarBadge(
                                displayName = currentUserName.ifBlank { currentUsername },
                                photoBase64 = currentUserPhotoBase64,
                                size = 56.dp
                            )
                            Column(verticalArrangement = Arrangement.Top) {
                                Text(
                                    text = currentUserName.ifBlank { unknown },
                                    fontWeight = FontWeight.SemiBold
                                )
                                // Only the role label gets the fallback here, and the username is
                                // inserted as-is, so a blank username with the role label "Admin"
                                // prints "@ • Admin".
                                Text(
                                    text = "@$currentUsername • ${currentUserRoleLabel.ifBlank { unknown }}",
                                    style = MaterialTheme.typography.bodySmall
                                )
                                Text(
                                    text = currentUserStatus.ifBlank { unknown },
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                    }
                    SettingsLine(label = "ID organisasi", value = currentUserSchoolId.ifBlank { unknown })
                    SettingsLine(label = "Telepon", value = currentUserPhoneNumber.ifBlank { unknown })
                    SettingsLine(label = "Email", value = currentUserEmail.ifBlank { unknown })
                    SettingsLine(label = "Alamat", value = currentUserAddress.ifBlank { unknown })
                    // Profile editing and logout on all devices are disabled for guests. Password
                    // change depends only on canEditPassword, not on guest status.
                    SettingsAction(
                        title = "Ubah data diri dan foto",
                        icon = Icons.Rounded.ManageAccounts,
                        onClick = onEditUserProfile,
                        enabled = !isGuestUser
                    )
                    SettingsAction(
                        title = "Ganti password",
                        icon = Icons.Rounded.Lock,
                        onClick = onEditPassword,
                        enabled = canEditPassword
                    )
                    SettingsAction(
                        title = "Logout semua perangkat",
                        icon = Icons.Rounded.Security,
                        isDestructive = true,
                        enabled = !isGuestUser,
                        onClick = remember(dialog) { SettingsLogoutAllAction(dialog) }
                    )
            }
        }
    }
}
