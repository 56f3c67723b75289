/*
 * Builds the entries of a school account card's dropdown menu when invoked inside a ColumnScope.
 * The entries always appear in this order: edit, an optional change-logo entry, login or logout,
 * and delete. Each entry's click goes to its own constructor callback.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.quarario.app.R

internal class SchoolAccountGridCardMenu(
    private val onMenuEdit: () -> Unit,
    private val canEditOrganizationLogo: Boolean,
    private val onMenuChangeLogo: () -> Unit,
    private val onMenuLoginOrLogout: () -> Unit,
    private val onMenuDelete: () -> Unit,
    private val isActive: Boolean,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        DropdownMenuItem(
            text = { Text(stringResource(R.string.home_school_accounts_edit_button)) },
            onClick = onMenuEdit

        )
        // When canEditOrganizationLogo is false this entry is left out, so the menu has three
        // entries instead of four.
        if (canEditOrganizationLogo) {
            DropdownMenuItem(
                text = { Text(stringResource(R.string.home_school_accounts_change_logo_button)) },
                onClick = onMenuChangeLogo
            )
        }
        // One callback serves both labels: an active account shows the logout text and an inactive
        // one the login text, and the caller decides what the click does.
        DropdownMenuItem(
            text = { Text(stringResource(if (isActive) R.string.home_school_accounts_logout_button else R.string.home_school_accounts_login_button)) },
            onClick = onMenuLoginOrLogout
        )
        DropdownMenuItem(
            text = { Text(stringResource(R.string.home_school_accounts_delete_button)) },
            onClick = onMenuDelete
        )
    }
}
