/*
 * Builds the signed-in shell of the finance app with Compose, driven by one FinanceViewModel whose
 * uiState flow is collected here and read as a snapshot each composition. The code works through a
 * fixed order of gates: the school-accounts dialog first, then the loading screen, then the
 * sign-in screen, then the PIN screen, and only then the Scaffold with its top bar, tab bar and
 * tab content. Remembered state holders for the tab, the settings page, the dialogs, the refresh
 * indicator and the report period are shared between the top bar, the tabs and the dialogs
 * composed after the Scaffold. User actions go to view-model methods, and their outcomes come back
 * through uiState, including the status text that is shown in the snackbar.
 */
package com.quarario.app.ui

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.MenuBook
import androidx.compose.material.icons.rounded.Backup
import androidx.compose.material.icons.rounded.Build
import androidx.compose.material.icons.rounded.DeleteForever
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.Restore
import androidx.compose.material.icons.rounded.School
import androidx.compose.material.icons.rounded.Sync
import androidx.compose.material.icons.rounded.SystemUpdate
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.quarario.app.AppGraph
import com.quarario.app.R
import com.quarario.app.TutorialWebViewActivity
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The app's shell. Until a user is signed in it shows the sign-in screen; then the top bar, the
 * tabs the user's rights allow, the selected tab, the settings page, the snackbar messages and the
 * two confirmation dialogs. A tab whose screen has not joined the shell yet shows its title.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FinanceApp(
    openStaffAttendanceRequest: Boolean,
    openPrayerAttendanceRequest: Boolean,
    onCheckForUpdates: () -> Unit,
    onStaffAttendanceRequestHandled: () -> Unit,
    onPrayerAttendanceRequestHandled: () -> Unit
) {
    val context = LocalContext.current
    // The factory comes from the app graph, and viewModel() returns the same instance for the same
    // owner across recompositions. Because of that, the LaunchedEffect keyed on it does not
    // restart on every recomposition.
    val viewModel: FinanceViewModel = viewModel(factory = AppGraph.get(context).viewModelFactory)
    // Collection pauses while the lifecycle is below STARTED. The State object itself is also
    // handed to StaffScreen, ExportMenuColumnContent and UserAccountIcon, so they can read newer
    // values than the snapshot in state.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val state = uiState.value
    // These holders use remember rather than rememberSaveable, so they live as long as this
    // composition but are rebuilt when the activity is recreated.
    val currentTab = remember { CurrentTabInitializer() }
    val showSettingsScreen = remember { ShowSettingsScreenState() }
    val showResetTransactionsDialog = remember { ShowResetTransactionsDialogState() }
    val showLargeRepairDialog = remember { ShowLargeRepairDialogState() }
    val isTabRefreshing = remember { IsTabRefreshingInitializer() }
    val tabRefreshSource = remember { TabRefreshSourceState() }
    val showAttendanceInputDialog = remember { ShowAttendanceInputDialog() }
    val showPrayerInputDialog = remember { ShowPrayerInputDialog() }
    val showSchoolAccounts = remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    // Coroutines launched here are cancelled when FinanceApp leaves the composition, so a restore
    // or a refresh reset started here stops with the screen.
    val scope = rememberCoroutineScope()
    // The report tab and the top bar's download menu share the report's period.
    val reportPeriodMode = remember { ReportPeriodModeInitializer() }
    // The month and year keys are written by ReportScreen through the select actions and read by
    // reportFigures on each composition.
    val selectedReportMonthKey = remember { mutableStateOf("") }
    val selectedReportYearKey = remember { mutableStateOf("") }
    val showDownloadMenu = remember { ShowDownloadMenuState() }
    // A non-null value opens ExportedReportDialog at the end of this function. The export menu is
    // given this holder.
    val exportedReportFile = remember { mutableStateOf<ExportedReportFile?>(null) }
    // OpenDocument yields null when the picker is cancelled, and then nothing runs.
    val restoreBackupLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch { restoreBackup(context, viewModel, uri) }
    }

    // Sync, reset, repair and restore report through syncStatusMessage; each new text is shown once.
    LaunchedEffect(viewModel) {
        // Nulls are dropped before distinctUntilChanged, so only consecutive equal texts collapse.
        // For example, "A", null, "A" shows one snackbar, while "A", "B", "A" shows three.
        viewModel.uiState.map { it.syncStatusMessage }.filterNotNull().distinctUntilChanged()
            .collect(SnackbarMessageCollector<String>(snackbarHostState))
    }
    // An intent's request waits for a signed-in user, then opens the staff tab on the attendance
    // it asks for (when the user may open that tab) and is reported as handled either way.
    LaunchedEffect(openStaffAttendanceRequest, state.isAuthenticated) {
        // Keying on isAuthenticated reruns the effect when sign-in finishes. A request that
        // arrives while signed out first returns here, then proceeds once isAuthenticated turns
        // true.
        if (!openStaffAttendanceRequest || !state.isAuthenticated) return@LaunchedEffect
        if (state.canOpenStaffTab) {
            // Closing settings is needed because the settings page replaces the tab content, which
            // would otherwise hide the staff tab and its dialog.
            showSettingsScreen.value = false
            currentTab.value = FinanceTab.STAF
            showAttendanceInputDialog.value = true
        }
        // If the caller clears the request flag in this callback, the key change reruns the
        // effect, and it stops at the first check.
        onStaffAttendanceRequestHandled()
    }
    // This runs independently of the staff request above. If both requests arrive together, both
    // dialog flags are set.
    LaunchedEffect(openPrayerAttendanceRequest, state.isAuthenticated) {
        if (!openPrayerAttendanceRequest || !state.isAuthenticated) return@LaunchedEffect
        if (state.canOpenStaffTab) {
            showSettingsScreen.value = false
            currentTab.value = FinanceTab.STAF
            showPrayerInputDialog.value = true
        }
        onPrayerAttendanceRequestHandled()
    }

    // Stays open across the sign-in change that switching or leaving an organisation brings.
    if (showSchoolAccounts.value) {
        // Composing this before the early returns below keeps it in every branch: loading,
        // sign-in, PIN and the signed-in app.
        SchoolAccountsDialog(state, viewModel, onDismiss = { showSchoolAccounts.value = false })
    }

    // Returning here skips everything below, including the remember calls after it, so their
    // stored values leave the composition.
    if (state.authLoading) {
        FullScreenLoading()
        return
    }
    if (!state.isAuthenticated) {
        AuthScreen(
            initialSchoolId = state.schoolId,
            initialSchoolKeyId = state.schoolKeyId,
            loginUserOptions = state.schoolUsers.map { it.username },
            organizationMode = state.organizationMode,
            statusMessage = state.authStatusMessage,
            isActionLoading = state.authActionLoading,
            onLogin = viewModel::login,
            onRegister = viewModel::register,
            onRequestPasswordResetToken = viewModel::requestPasswordResetToken,
            onResetPasswordWithToken = viewModel::resetPasswordWithToken,
            // No repository signs a guest in (a PENGUNJUNG user named "pengunjung"), so guest entry stays empty.
            onGuestLogin = FinanceAppEmptyAction1,
            onClearStatusMessage = viewModel::clearAuthStatusMessage,
            onOpenSchoolAccount = { showSchoolAccounts.value = true }
        )
        return
    }
    // The app PIN, when one is set, is asked once per start before the signed-in app shows.
    val pinUnlocked = remember { PinUnlockedInitializer() }
    if (!pinUnlocked.value) {
        PinUnlockScreen(onUnlocked = { pinUnlocked.value = true })
        return
    }

    // A tab the user may not open (for example after a role change) falls back to home.
    val visibleTabs = FinanceTab.entries.filter { tab ->
        when (tab) {
            FinanceTab.SCHOOL_HOME -> true
            FinanceTab.STAF -> state.canOpenStaffTab
            FinanceTab.SISWA -> state.canOpenStudentTab
            FinanceTab.TRANSAKSI -> state.canInputTransactions
            FinanceTab.PENAGIHAN -> state.canAccessBilling
            FinanceTab.LAPORAN -> state.canViewReport
        }
    }
    // Only the displayed tab falls back, and currentTab is not rewritten. For example, if
    // currentTab holds LAPORAN and canViewReport becomes false, home is shown; if the right
    // returns, LAPORAN shows again.
    val selectedTab = readTab1(currentTab).takeIf { it in visibleTabs } ?: FinanceTab.SCHOOL_HOME
    // This is computed on each composition and shared by the download menu and ReportScreen, so
    // both use the same period selection.
    val report = reportFigures(state, reportPeriodMode.value, selectedReportMonthKey.value, selectedReportYearKey.value)

    Scaffold(
        topBar = {
            if (showSettingsScreen.value) {
                TopAppBar(
                    title = { Text(stringResource(R.string.settings_page_title)) },
                    navigationIcon = {
                        IconButton(onClick = { showSettingsScreen.value = false }) {
                            Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = stringResource(R.string.tutorial_back))
                        }
                    }
                )
            } else {
                TopAppBar(
                    title = { Text(state.schoolName.ifBlank { stringResource(R.string.app_name) }, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                    actions = {
                        // Sync is offered on the transaction tab to users who may input
                        // transactions, and is disabled while a sync runs.
                        if (selectedTab == FinanceTab.TRANSAKSI && state.canInputTransactions) {
                            // enabled ties the button to isTransactionSyncInProgress, so repeated
                            // taps cannot start a second sync from here while one runs.
                            IconButton(onClick = viewModel::syncTransactionsNow, enabled = !state.isTransactionSyncInProgress) {
                                Icon(Icons.Rounded.Sync, contentDescription = stringResource(R.string.tx_refresh_sync))
                            }
                        }
                        // The report tab offers the chosen period's report as a file to users who may view reports.
                        if (selectedTab == FinanceTab.LAPORAN && state.canViewReport) {
                            Box {
                                // The same icon both opens and closes the menu, and a tap outside
                                // closes it through onDismissRequest.
                                IconButton(onClick = { showDownloadMenu.value = !showDownloadMenu.value }) {
                                    Icon(Icons.Rounded.Download, contentDescription = stringResource(R.string.download_report))
                                }
                                DropdownMenu(expanded = showDownloadMenu.value, onDismissRequest = { showDownloadMenu.value = false }) {
                                    // ExportMenuColumnContent returns a lambda with a receiver,
                                    // which is invoked with the DropdownMenu's column scope as
                                    // this.
                                    ExportMenuColumnContent(
                                        report.selection, report.reportIncome, report.reportExpense, report.reportBalance,
                                        report.periodSummary.income, report.periodSummary.expense, report.periodSummary,
                                        report.periodSummary.closingBalance, report.reportTransactions, report.periodTransactions,
                                        state.incomeTemplateGroups, state.expenseTemplateGroups, scope, showDownloadMenu, uiState,
                                        context, exportedReportFile
                                    ).invoke(this)
                                }
                            }
                        }
                        IconButton(
                            onClick = OpenSettingsAction(showSettingsScreen),
                            modifier = Modifier.semantics(mergeDescendants = false, properties = SettingsContentDescription(context))
                        ) {
                            // UserAccountIcon also returns a composable lambda, which is invoked
                            // here inside the button.
                            UserAccountIcon(state.currentUserPhotoBase64, uiState).invoke()
                        }
                    }
                )
            }
        },
        bottomBar = {
            if (!showSettingsScreen.value) {
                NavigationBar {
                    // There is one item per allowed tab, and the highlighted item is the resolved
                    // selectedTab rather than the raw currentTab.
                    visibleTabs.forEach { tab ->
                        NavigationBarItem(
                            selected = selectedTab == tab,
                            onClick = FinanceTabSelectAction(tab, currentTab),
                            icon = { Icon(tab.icon, contentDescription = null) },
                            label = { Text(stringResource(tab.labelResId), maxLines = 1, overflow = TextOverflow.Ellipsis) }
                        )
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { contentPadding ->
        if (showSettingsScreen.value) {
            // The same tabRefreshSource holder that pull-to-refresh reads below is passed to
            // settings.
            SettingsScreen(
                state = state,
                viewModel = viewModel,
                contentPadding = contentPadding,
                currentRefreshSource = tabRefreshSource,
                onOpenSchoolAccount = { showSchoolAccounts.value = true },
                onCheckAppUpdate = onCheckForUpdates,
                onOpenTutorial = { context.startActivity(Intent(context, TutorialWebViewActivity::class.java)) },
                onResetTransactions = { showResetTransactionsDialog.value = true },
                onRepairLargeData = { showLargeRepairDialog.value = true },
                onBackupData = viewModel::exportBackup,
                onRestoreData = { restoreBackupLauncher.launch(arrayOf("application/json")) }
            )
        } else {
            // The indicator is turned on, then turned off by resetTabRefreshing in a launched
            // coroutine, and the sync calls are not awaited. How long it spins is therefore set by
            // resetTabRefreshing, not by the sync.
            PullToRefreshBox(
                isRefreshing = isTabRefreshing.value,
                onRefresh = {
                    isTabRefreshing.value = true
                    // LOCAL shows what the device holds, which reaches the screens as flows;
                    // SERVER also pulls the tab's data.
                    if (tabRefreshSource.value == TabRefreshSource.SERVER) {
                        // With SERVER, every tab except STAF triggers a transaction sync. For
                        // example, pulling on LAPORAN calls syncTransactionsNow, while pulling on
                        // STAF refreshes staff attendance.
                        if (selectedTab == FinanceTab.STAF) viewModel.refreshStaffAttendanceNow() else viewModel.syncTransactionsNow()
                    }
                    scope.launch { resetTabRefreshing(isTabRefreshing) }
                },
                modifier = Modifier.padding(contentPadding).fillMaxSize()
            ) {
                // Each tab's screen.
                when (selectedTab) {
                    // Home lists a shortcut for every visible tab, itself included. The selected
                    // flag here is always true only for home, since this branch runs only when
                    // home is selected.
                    FinanceTab.SCHOOL_HOME -> LandingScreen(
                        viewModel = viewModel,
                        state = state,
                        homeNavActions = visibleTabs.map { tab ->
                            HomeNavAction(tab.name, stringResource(tab.labelResId), tab.icon, tab == selectedTab, FinanceTabSelectAction(tab, currentTab))
                        }
                    )
                    FinanceTab.STAF -> StaffScreen(viewModel, uiState, showAttendanceInputDialog, showPrayerInputDialog)
                    FinanceTab.SISWA -> StudentScreen(canImportStudentData = state.canImportStudentData, schoolUsers = state.schoolUsers)
                    // The business screen is passed as a slot, and the trailing lambda holds the
                    // chat screen; TransactionSubTabs gets organizationMode.
                    FinanceTab.TRANSAKSI -> TransactionSubTabs(
                        organizationMode = state.organizationMode,
                        businessContent = {
                            BusinessScreen(
                                customers = state.businessCustomers,
                                products = state.businessProducts,
                                sales = state.businessSales,
                                statusMessage = state.businessStatusMessage,
                                onUpsertCustomer = remember(viewModel) { BusinessCustomerUpsertAction(viewModel) },
                                onUpsertProduct = remember(viewModel) { BusinessProductUpsertAction(viewModel) },
                                onCreateSale = remember(viewModel) { BusinessSaleCreateAction(viewModel) },
                                onRefresh = remember(viewModel) { RefreshBusinessDataAction(viewModel) }
                            )
                        }
                    ) { TransactionChatScreen(viewModel, state) }
                    FinanceTab.PENAGIHAN -> BillingScreen(viewModel, state)
                    FinanceTab.LAPORAN -> ReportScreen(
                        report,
                        state.cashAccounts,
                        ReportPeriodModeSelectAction(reportPeriodMode),
                        ReportMonthSelectAction(selectedReportMonthKey),
                        ReportYearSelectAction(selectedReportYearKey)
                    )
                }
            }
        }
    }

    // The dialogs are composed after the Scaffold, so they overlay it. The flag is cleared before
    // the reset call, which closes the dialog at once.
    if (showResetTransactionsDialog.value) {
        ResetTransactionsDialog(
            onDismiss = { showResetTransactionsDialog.value = false },
            onConfirmReset = { password, passwordConfirmation, phoneNumber ->
                showResetTransactionsDialog.value = false
                viewModel.resetAllTransactions(password, passwordConfirmation, phoneNumber)
            }
        )
    }
    // While a file is held, the dialog shows; it gets the holder as well.
    exportedReportFile.value?.let { ExportedReportDialog(context, it, exportedReportFile) }
    // As with the reset dialog, it closes before repairLargeData is called.
    if (showLargeRepairDialog.value) {
        RepairLargeDataDialog(
            onDismiss = { showLargeRepairDialog.value = false },
            onConfirm = {
                showLargeRepairDialog.value = false
                viewModel.repairLargeData()
            }
        )
    }
}

// Asks for the password, its repetition and a phone number before the transactions are reset.
@Composable
private fun ResetTransactionsDialog(
    onDismiss: () -> Unit,
    onConfirmReset: (String, String, String) -> Unit
) {
    // rememberSaveable keeps the typed text across configuration changes while the dialog shows.
    // Closing it removes the dialog from composition, so the next opening starts with empty
    // fields.
    var password by rememberSaveable { mutableStateOf("") }
    var passwordConfirmation by rememberSaveable { mutableStateOf("") }
    var phoneNumber by rememberSaveable { mutableStateOf("") }
    // Only non-blank text is checked, and the two passwords are not compared here. For example,
    // "abc", "abd" and "0812" enable the button, and all three values go to resetAllTransactions.
    val canSubmit = password.isNotBlank() &&
        passwordConfirmation.isNotBlank() &&
        phoneNumber.isNotBlank()
    // A tap outside the dialog or the back gesture calls onDismiss, the same as the cancel button.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                enabled = canSubmit,
                onClick = { onConfirmReset(password, passwordConfirmation, phoneNumber) }
            ) { Text(stringResource(R.string.settings_reset_transactions_confirm)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.settings_reset_transactions_cancel)) } },
        title = { Text(stringResource(R.string.settings_reset_transactions_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.settings_reset_transactions_message))
                SecurePasswordField(
                    value = password,
                    onValueChange = { password = it },
                    label = stringResource(R.string.auth_password)
                )
                SecurePasswordField(
                    value = passwordConfirmation,
                    onValueChange = { passwordConfirmation = it },
                    label = stringResource(R.string.settings_reset_transactions_password_repeat)
                )
                OutlinedTextField(
                    value = phoneNumber,
                    onValueChange = { phoneNumber = it },
                    label = { Text(stringResource(R.string.settings_reset_transactions_phone)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    singleLine = true
                )
            }
        }
    )
}

/**
 * Confirms the large-data repair with fixed texts, holds no state of its own and leaves closing
 * and running the repair to its two callbacks.
 */
@Composable
private fun RepairLargeDataDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.large_image_repair_dialog_title)) },
        text = {
            Text(stringResource(R.string.large_image_repair_dialog_message))
        },
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(stringResource(R.string.large_image_repair_dialog_confirm))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.large_image_repair_dialog_dismiss))
            }
        }
    )
}
