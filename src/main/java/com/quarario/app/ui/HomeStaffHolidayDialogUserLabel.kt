package com.quarario.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.quarario.app.data.AppUserRecord

internal class HomeStaffHolidayDialogUserLabel(
    private val user: AppUserRecord
) {
    @Composable
    operator fun invoke() {
        // Falls back to the username when no full name is set
        Text(
            text = (if (user.fullName.isBlank()) user.username else user.fullName) + " (@" + user.username + ")"
        )
    }
}
