/*
 * Labels a staff user as full name then @username, without trimming; a blank full name shows the
 * username twice, as "u1 (@u1)".
 */
package com.quarario.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.quarario.app.data.AppUserRecord

@Composable
internal fun StaffOptionLabel(user: AppUserRecord) {
	Text(text = "${user.fullName.ifBlank { user.username }} (@${user.username})")
}
