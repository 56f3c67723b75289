/*
 * Lists the saved organisation accounts and wraps that list in a dialog joined to
 * FinanceViewModel. Each card's menu actions are handler objects built from the account and shared
 * state, and every one of them also receives the expanded-menu token. Logout and delete store the
 * account in a pending state, which drives a confirmation dialog. A logo change stores its account
 * before the system picker opens and reads it back when the picked image returns. The update then
 * runs on a coroutine, while a flag blocks further logo edits.
 */
package com.quarario.app.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.quarario.app.R
import com.quarario.app.data.SchoolAccount
import kotlinx.coroutines.launch

/**
 * The organisation accounts saved on this device, one card each. Tapping a card makes it the
 * active one; its menu opens the account dialog on it, changes its logo (for those who may),
 * logs in to it or, for the active one, logs out after a confirmation, and deletes it after a
 * confirmation. The add button opens the account dialog on no account.
 */
@Composable
internal fun SchoolAccountSwitcher(
    accounts: List<SchoolAccount>,
    activeSchoolId: String,
    activeKeyId: String,
    canEditOrganizationLogo: Boolean,
    onSelectSchoolAccount: (String, String) -> Unit,
    onLogoutSchoolAccount: () -> Unit,
    onDeleteSchoolAccount: (String, String) -> Unit,
    onUpdateSchoolAccountLogo: (String, String, String) -> Unit,
    onOpenSchoolAccountDialog: (SchoolAccount?) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds the token of the one card whose menu is open, so opening another card's menu closes
    // the first.
    val expandedMenuToken = remember { ExpandedMenuTokenInitializer() }
    val isProcessingLogo = remember { IsProcessingLogoInitializer() }
    // Set by PickLogoAction before the picker opens, since the result callback receives only the
    // URI.
    val pendingLogoAccount = remember { mutableStateOf<SchoolAccount?>(null) }
    val pendingLogoutAccount = remember { mutableStateOf<SchoolAccount?>(null) }
    val pendingDeleteAccount = remember { mutableStateOf<SchoolAccount?>(null) }
    // The picked image belongs to the account PickLogoAction stored before the picker opened.
    val pickLogoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val account = pendingLogoAccount.value ?: return@rememberLauncherForActivityResult
        // Cleared before the URI check, so a cancelled pick, which GetContent reports as null,
        // leaves nothing pending.
        pendingLogoAccount.value = null
        if (uri == null) return@rememberLauncherForActivityResult
        // Raised before the coroutine starts, so the menu's logo item is disabled at once;
        // updateSchoolAccountLogo receives the flag along with the account and URI.
        isProcessingLogo.value = true
        // The scope is tied to this composable, so leaving the screen cancels an unfinished
        // update.
        scope.launch { updateSchoolAccountLogo(context, onUpdateSchoolAccountLogo, account, uri, isProcessingLogo) }
    }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.home_school_accounts_desc), style = MaterialTheme.typography.bodySmall)
        if (accounts.isEmpty()) {
            Text(stringResource(R.string.home_school_accounts_empty))
        }
        accounts.forEach { account ->
            val isActive = account.schoolId.equals(activeSchoolId, ignoreCase = true) && account.keyId == activeKeyId
            // Example: abc with key k1 gives the token abc|k1, which marks that card's menu as the
            // open one.
            val token = account.schoolId + "|" + account.keyId
            Card(onClick = SchoolAccountSwitchAction(isActive, onSelectSchoolAccount, account), modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier.padding(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A blank organisation name falls back to the id, here and in the title below.
                    UserAvatarBadge(displayName = account.schoolName.ifBlank { account.schoolId }, photoBase64 = account.logoBase64)
                    Column(modifier = Modifier.weight(1f)) {
                        Text(account.schoolName.ifBlank { account.schoolId }, style = MaterialTheme.typography.titleSmall)
                        Text(account.schoolId, style = MaterialTheme.typography.bodySmall)
                        if (isActive) {
                            Text(stringResource(R.string.home_school_accounts_active_badge), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                    Box {
                        IconButton(onClick = ExpandMenuForTokenAction(token, expandedMenuToken)) {
                            Icon(Icons.Rounded.MoreVert, contentDescription = stringResource(R.string.home_school_accounts_more_menu))
                        }
                        // Open only while the stored token is this card's; dismissing goes through
                        // CollapseExpandedMenuAction.
                        DropdownMenu(expanded = expandedMenuToken.value == token, onDismissRequest = CollapseExpandedMenuAction(expandedMenuToken)) {
                            with(
                                SchoolAccountGridCardMenu(
                                    onMenuEdit = OpenSchoolAccountDialogAction(onOpenSchoolAccountDialog, account, expandedMenuToken),
                                    canEditOrganizationLogo = canEditOrganizationLogo && !isProcessingLogo.value,
                                    onMenuChangeLogo = PickLogoAction(account, pickLogoLauncher, expandedMenuToken, pendingLogoAccount),
                                    onMenuLoginOrLogout = SelectOrLogoutAction(isActive, account, onSelectSchoolAccount, expandedMenuToken, pendingLogoutAccount),
                                    onMenuDelete = RequestDeleteAction(account, expandedMenuToken, pendingDeleteAccount),
                                    isActive = isActive
                                )
                            ) { invoke() }
                        }
                    }
                }
            }
        }
        OutlinedButton(onClick = SchoolAccountSwitcherOpenDialogAction(onOpenSchoolAccountDialog), modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.home_school_accounts_add_button))
        }
    }

    // Shown while an account waits for logout. The confirm action gets onLogoutSchoolAccount,
    // which takes no account, together with the pending state.
    if (pendingLogoutAccount.value != null) {
        AlertDialog(
            onDismissRequest = DismissLogoutAction(pendingLogoutAccount),
            title = { Text(stringResource(R.string.home_school_accounts_logout_title)) },
            text = { Text(stringResource(R.string.home_school_accounts_logout_message)) },
            confirmButton = {
                TextButton(onClick = ConfirmLogoutAction(onLogoutSchoolAccount, pendingLogoutAccount)) {
                    Text(stringResource(R.string.home_school_accounts_logout_button))
                }
            },
            dismissButton = {
                TextButton(onClick = DismissLogoutAction(pendingLogoutAccount)) { Text("Batal") }
            }
        )
    }
    // The pending account is captured as target and given to ConfirmDeleteAction, with the delete
    // callback and the state.
    pendingDeleteAccount.value?.let { target ->
        AlertDialog(
            onDismissRequest = DismissDeleteAction(pendingDeleteAccount),
            title = { Text(stringResource(R.string.home_school_accounts_delete_title)) },
            text = { Text(stringResource(R.string.home_school_accounts_delete_message)) },
            confirmButton = {
                TextButton(onClick = ConfirmDeleteAction(onDeleteSchoolAccount, target, pendingDeleteAccount)) {
                    Text(stringResource(R.string.home_school_accounts_delete_button))
                }
            },
            dismissButton = {
                TextButton(onClick = DismissDeleteAction(pendingDeleteAccount)) { Text("Batal") }
            }
        )
    }
}

/**
 * The switcher in a dialog, with the account dialog over it, both joined to the view model's
 * organisation account actions. The sign-in screen and the settings page open it.
 */
@Composable
internal fun SchoolAccountsDialog(state: FinanceUiState, viewModel: FinanceViewModel, onDismiss: () -> Unit) {
    // Tracks whether the account dialog is open and which account it opens on. The account stays
    // after closing until the next opening replaces it.
    val showAccountDialog = remember { mutableStateOf(false) }
    val dialogAccount = remember { mutableStateOf<SchoolAccount?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.auth_close)) }
        },
        title = { Text(stringResource(R.string.home_school_accounts_title)) },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                // The view model's state supplies the accounts, the active pair and the logo
                // permission, and its methods handle each action.
                SchoolAccountSwitcher(
                    accounts = state.schoolAccounts,
                    activeSchoolId = state.schoolId,
                    activeKeyId = state.schoolKeyId,
                    canEditOrganizationLogo = state.canManageOrganizationLogo,
                    onSelectSchoolAccount = viewModel::selectSchoolAccount,
                    onLogoutSchoolAccount = viewModel::logoutSchoolAccount,
                    onDeleteSchoolAccount = viewModel::deleteSchoolAccount,
                    onUpdateSchoolAccountLogo = viewModel::updateSchoolAccountLogo,
                    onOpenSchoolAccountDialog = { account ->
                        dialogAccount.value = account
                        showAccountDialog.value = true
                    }
                )
            }
        }
    )
    // Composed only while open, so its remembered fields are dropped on close and each opening
    // starts again from dialogAccount.
    if (showAccountDialog.value) {
        SchoolAccountDialog(
            account = dialogAccount.value,
            organizationMode = state.organizationMode,
            activeSchoolId = state.schoolId,
            statusMessage = state.syncStatusMessage,
            isActionLoading = state.authActionLoading,
            onDismiss = { showAccountDialog.value = false },
            onLogin = viewModel::loginSchoolAccount,
            onRegister = viewModel::registerSchoolAccount
        )
    }
}
