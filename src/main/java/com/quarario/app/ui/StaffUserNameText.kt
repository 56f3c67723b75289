/*
 * Shows a staff user's full name, or the username when the full name is blank or only whitespace.
 */
package com.quarario.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.quarario.app.data.AppUserRecord

internal class StaffUserNameText(private val user: AppUserRecord) {
    @Composable
    operator fun invoke() {
        Text(user.fullName.ifBlank { user.username })
    }
}
