/*
 * Renders the salary tab from FinanceUiState and keeps the tab's own choices in remembered state
 * holders: the period, which sections are open, which dialog is up, the slip being edited and
 * whether a save is running. Slips and payroll runs arrive as JSON strings in the UI state and are
 * parsed here into lists. Buttons act through small callable objects built around the view model
 * or around those holders, and a holder turning true or non-null brings up its dialog over the
 * list. Two effects link the parts: a new runs JSON relists the user's slips and closes the slip
 * dialog if a save was running, and a new runs JSON or status message ends the saving state. The
 * rest of the file holds the JSON parsing, attendance counting, code and payment-mode formatting,
 * and one-line readers and writers of MutableState.
 */
package com.quarario.app.ui

import android.app.DatePickerDialog
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.quarario.app.R
import com.quarario.app.data.AppUserRecord
import com.quarario.app.data.AppUserRole
import com.quarario.app.data.TeacherAttendanceRecord
import com.quarario.app.data.TeacherAttendanceStatus
import com.quarario.app.data.TeacherAttendanceType
import java.time.LocalDate
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * The staff screen's salary tab: the user's identity, the slip period, the staff who receive a
 * salary (each opens a new slip), the user's own slips from the server, and the approved and paid
 * payroll runs. The slip dialog, the slip's detail, the delete confirmation and the PDF notice
 * open over it.
 */
@Composable
internal fun SalaryDashboardScreen(viewModel: FinanceViewModel, uiState: State<FinanceUiState>) {
    // Reading uiState.value during composition subscribes this screen, so every new FinanceUiState
    // recomposes it.
    val state = uiState.value
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val periodMode = remember { mutableStateOf(SlipPeriodMode.MONTHLY) }
    // ISO text of the first day of the current month, so the yyyy-MM prefix can be cut from it by
    // position.
    val periodStartDate = remember { mutableStateOf(LocalDate.now().withDayOfMonth(1).toString()) }
    // Going to the first of the next month and stepping back one day gives the current month's
    // last day whatever its length, so 28, 29, 30 and 31 day months need no table.
    val periodEndDate = remember { mutableStateOf(LocalDate.now().withDayOfMonth(1).plusMonths(1).minusDays(1).toString()) }
    // take(7) of an ISO date keeps "yyyy-MM", the month key. It is seeded once here and not tied
    // to later changes of the start date.
    val periodKey = remember { mutableStateOf(periodStartDate.value.take(7)) }
    // The staff section and the approved runs start open and the paid runs start closed.
    val dataKaryawanExpanded = remember { mutableStateOf(true) }
    val approvedRunsExpanded = remember { mutableStateOf(true) }
    val paidRunsExpanded = remember { mutableStateOf(false) }
    val showAddSlipDialog = remember { mutableStateOf(false) }
    // Null means the dialog adds a new slip; a slip here switches the dialog's title to edit and
    // seeds its lines from that slip's components.
    val editingSlip = remember { mutableStateOf<SalarySlipServerUi?>(null) }
    // Read by the dialog only when its form is first remembered, so it preselects a staff member
    // for that opening only.
    val draftTargetUsername = remember { mutableStateOf("") }
    // Each of these three nullable holders drives one overlay dialog below: non-null shows it with
    // that slip or file, null hides it.
    val showSlipDetail = remember { mutableStateOf<SalarySlipServerUi?>(null) }
    val confirmDeleteSlip = remember { mutableStateOf<SalarySlipServerUi?>(null) }
    val exportedPdfAction = remember { mutableStateOf<ExportedReportFile?>(null) }
    // Cleared by the effect at 117. While it is true, the save button shows its in-progress text,
    // and a change of the runs JSON closes the dialog.
    val savingSlip = remember { mutableStateOf(false) }

    // Staff are the school's users who are not students or their guardians.
    val staffUsers = state.schoolUsers.filter { it.role != AppUserRole.SISWA && it.role != AppUserRole.WALI_SISWA }
    // Keyed on the raw JSON string, so parsing runs again only when the server text changes, not
    // on every recomposition.
    val mySlips = remember(state.payrollMySlipsJson) { parseSalarySlips(state.payrollMySlipsJson) }
    val runs = remember(state.payrollRunsJson) { parsePayrollRuns(state.payrollRunsJson) }
    // Falls back to "-" when the state has no role yet.
    val roleLabel = state.currentUserRole?.let { context.getString(it.labelResId) } ?: "-"

    // Keyed on the view model, so these two loads run once per view model instance, not on each
    // recomposition. Each callable object is built and invoked at once.
    LaunchedEffect(viewModel) {
        ListPayrollRuns(viewModel)()
        LoadPayrollMasterComponents(viewModel)()
    }
    // A run that was made, paid or reversed changes the user's slips, so they are listed again; a
    // save that reached the runs closes its dialog.
    LaunchedEffect(state.payrollRunsJson) {
        // A LaunchedEffect also runs when it first enters composition, so this call also makes the
        // first fetch of the user's slips.
        ListMyPayrollSlipsRef(viewModel)()
        // A save counts as finished once the runs JSON changes while the flag is still set. On the
        // first run the flag is false, so the dialog is left alone.
        if (isSavingSlip(savingSlip)) CloseSlipDialogAction(editingSlip, showAddSlipDialog)()
    }
    // A new status message, such as an error, also ends the saving state. That restores the button
    // text without closing the dialog, because only the runs JSON closes it.
    LaunchedEffect(state.payrollStatusMessage, state.payrollRunsJson) { setSavingSlip(savingSlip, false) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The first card shows the signed-in name, the role label worked out above and the school
        // id.
        item { with(SalaryDashboardCardItem(state.currentUserName, roleLabel, state.schoolId)) { Item() } }
        // The status card is only added while the state carries a message.
        state.payrollStatusMessage?.let { message -> item { PayrollStatusCard(message) } }
        item {
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
                // The period controls get the same holders that the save action later reads for
                // the slip's period.
                SalaryDashboardCardContent(periodMode, periodStartDate, context, periodEndDate, periodKey)
            }
        }
        item {
            PayrollRunSectionCard(
                title = stringResource(R.string.salary_staff_data_title),
                subtitle = stringResource(R.string.salary_staff_data_subtitle),
                expanded = readDataKaryawanExpanded(dataKaryawanExpanded),
                onToggle = ToggleDataKaryawanButton(dataKaryawanExpanded)
            ) {
                // An empty staff list shows a note, but the new-slip and draft buttons below are
                // still offered.
                if (staffUsers.isEmpty()) {
                    Text(stringResource(R.string.salary_empty_staff_non_student), style = MaterialTheme.typography.bodySmall)
                }
                // One button per staff member. Each passes that user, the draft username holder
                // and the dialog flag to SelectStaffUser.
                staffUsers.forEach { user ->
                    TextButton(onClick = SelectStaffUser(user, draftTargetUsername, showAddSlipDialog)) { StaffUserNameText(user)() }
                }
                // OpenAddSlipDialog gets the whole staff list instead of a single user.
                TextButton(onClick = OpenAddSlipDialog(staffUsers, draftTargetUsername, showAddSlipDialog)) {
                    Text(stringResource(R.string.salary_action_new_slip))
                }
                // The period's slips go on as one run, submitted and approved, to the runs ready to pay.
                TextButton(onClick = { viewModel.createPayrollDraft(periodStartDate.value.take(7)) }) {
                    Text(stringResource(R.string.salary_action_create_draft))
                }
            }
        }
        item {
            Text(stringResource(R.string.salary_history_title), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Text(stringResource(R.string.salary_history_subtitle), style = MaterialTheme.typography.bodySmall)
        }
        // The empty note sits above the (empty) items call, so the history header is always
        // followed by either the note or the slips.
        if (mySlips.isEmpty()) {
            item { Text(stringResource(R.string.salary_empty_server_slips), style = MaterialTheme.typography.bodySmall) }
        }
        // No item key is given, so rows are identified by position in the list.
        items(mySlips) { slip ->
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
                // Each row gets every dialog holder plus the attendance records, school and user
                // name, so its buttons can open the detail, edit, delete or PDF export for that
                // slip.
                SalarySlipRowContent(
                    slip, showSlipDetail, editingSlip, draftTargetUsername, showAddSlipDialog, confirmDeleteSlip,
                    scope, state.staffAttendanceRecords, context, state.schoolId, state.currentUserName, exportedPdfAction
                )
            }
        }
        // Runs are split by exact status text. A run with any other status, or with a differently
        // cased status, shows in neither section. Only approved runs get the pay action.
        item { with(ApprovedRunsItem(runs.filter { it.status == "APPROVED" }, approvedRunsExpanded, PayPayrollRun(viewModel))) { invoke() } }
        // Paid runs get no action object, only the section's open or closed state.
        item { with(PaidRunsItem(runs.filter { it.status == "PAID" }, paidRunsExpanded)) { invoke() } }
    }

    // The dialog sits outside the list and leaves composition when the flag turns false, so each
    // opening starts with fresh remembered form state.
    if (showAddSlipDialog.value) {
        // onSave builds a SalarySaveSlipAction from the dialog's chosen staff member, its two line
        // lists and its payment mode, together with the screen's period holders and the view model
        // callables, and runs it at once.
        SalarySlipDialog(
            staffUsers = staffUsers,
            editingSlip = editingSlip,
            draftTargetUsername = draftTargetUsername,
            showAddSlipDialog = showAddSlipDialog,
            savingSlip = savingSlip,
            onSave = { selectedStaff, pendapatan, potongan, selectedPaymentMode ->
                SalarySaveSlipAction(
                    selectedStaff, CreatePayrollSlip(viewModel), LoadPayrollMasterComponents(viewModel), savingSlip, pendapatan, potongan,
                    context, periodMode, periodKey, periodStartDate, periodEndDate, selectedPaymentMode, staffUsers
                )()
            }
        )
    }
    // The export button recounts attendance on each recomposition from the records whose username
    // matches this slip's staffUsername.
    showSlipDetail.value?.let { selected ->
        AlertDialog(
            onDismissRequest = SalaryDashboardClearSlipDetail(showSlipDetail),
            title = { Text(stringResource(R.string.salary_detail_title)) },
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The period, role and run id are shown as stored on the slip, with empty text
                    // where the server sent none.
                    Text("${stringResource(R.string.salary_detail_period)}: ${selected.periodKey}")
                    Text("${stringResource(R.string.salary_detail_role)}: ${selected.jabatan}")
                    Text("${stringResource(R.string.salary_detail_run_id)}: ${selected.payrollRunId}")
                    Text(stringResource(R.string.salary_detail_components), fontWeight = FontWeight.SemiBold)
                    // One line per parsed component, earnings and deductions alike, each amount in
                    // rupiah format.
                    selected.components.forEach { Text("${it.name}: ${it.amount.toRupiah()}") }
                    Text("${stringResource(R.string.salary_detail_earning)}: ${selected.totalPendapatan.toRupiah()}")
                    Text("${stringResource(R.string.salary_detail_deduction)}: ${selected.totalPotongan.toRupiah()}")
                    // The net figure is the server's netSalary as parsed, not a sum worked out
                    // here.
                    Text("${stringResource(R.string.salary_detail_net)}: ${selected.gajiBersih.toRupiah()}", fontWeight = FontWeight.SemiBold)
                }
            },
            confirmButton = {
                TextButton(
                    onClick = SalaryDashboardExportAction(
                        scope, context, selected, state.schoolId,
                        calculateAttendanceStats(state.staffAttendanceRecords, selected.staffUsername),
                        state.currentUserName, exportedPdfAction
                    )
                ) { Text(stringResource(R.string.common_export_pdf)) }
            },
            dismissButton = { TextButton(onClick = SalaryDashboardClearSlipDetail(showSlipDetail)) { Text(stringResource(R.string.salary_toggle_close)) } }
        )
    }
    // Confirming hands the pending slip to SalaryDashboardConfirmDelete together with the payment
    // reversal and slip relisting callables and this holder. Dismissing only clears the holder.
    confirmDeleteSlip.value?.let { pendingDelete ->
        AlertDialog(
            onDismissRequest = SalaryDashboardClearConfirmDelete(confirmDeleteSlip),
            title = { Text(stringResource(R.string.salary_delete_title)) },
            text = { Text(stringResource(R.string.salary_delete_message)) },
            confirmButton = {
                TextButton(onClick = SalaryDashboardConfirmDelete(ReversePayrollPayment(viewModel), pendingDelete, ListMyPayrollSlipsRef(viewModel), confirmDeleteSlip)) {
                    Text(stringResource(R.string.salary_delete_confirm))
                }
            },
            dismissButton = { TextButton(onClick = SalaryDashboardClearConfirmDelete(confirmDeleteSlip)) { Text(stringResource(R.string.settings_reset_transactions_cancel)) } }
        )
    }
    // The file stays where it was written; both the dismiss and the button only clear the holder,
    // which hides this notice.
    exportedPdfAction.value?.let { file ->
        AlertDialog(
            onDismissRequest = { exportedPdfAction.value = null },
            title = { Text(stringResource(R.string.salary_pdf_ready_title)) },
            text = { Text(stringResource(R.string.salary_pdf_ready_message) + "\n" + file.locationLabel) },
            confirmButton = { TextButton(onClick = { exportedPdfAction.value = null }) { Text(stringResource(R.string.salary_pdf_keep)) } }
        )
    }
}

/**
 * A new slip, or one opened for editing: the staff member, the earnings and deductions lines and
 * the payment mode. The lines start from the edited slip's components or from the default ones.
 */
@Composable
private fun SalarySlipDialog(
    staffUsers: List<AppUserRecord>,
    editingSlip: MutableState<SalarySlipServerUi?>,
    draftTargetUsername: MutableState<String>,
    showAddSlipDialog: MutableState<Boolean>,
    savingSlip: MutableState<Boolean>,
    onSave: (AppUserRecord?, androidx.compose.runtime.snapshots.SnapshotStateList<SlipLine>, androidx.compose.runtime.snapshots.SnapshotStateList<SlipLine>, MutableState<String>) -> Unit
) {
    // The context is used to read the localized default component names and payment modes.
    val context = LocalContext.current
    // Seeded once from the screen's draft username. Later changes to that holder while the dialog
    // is open do not move this selection.
    val selectedStaffUsernameForm = remember { mutableStateOf(draftTargetUsername.value) }
    // StaffDropdownExpandedInit is passed as the calculation, so it is run once when this dialog
    // first composes.
    val staffDropdownExpanded = remember(calculation = StaffDropdownExpandedInit)
    // Four zero-amount allowance lines and one zero-amount deduction line. They are rebuilt on
    // each recomposition but only read when the line lists below are first remembered.
    val defaults = listOf(
        DefaultComponent(context.getString(R.string.salary_default_basic_salary), "ALLOWANCE", 0L),
        DefaultComponent(context.getString(R.string.salary_default_allowance), "ALLOWANCE", 0L),
        DefaultComponent(context.getString(R.string.salary_default_meal_allowance), "ALLOWANCE", 0L),
        DefaultComponent(context.getString(R.string.salary_default_transport), "ALLOWANCE", 0L),
        DefaultComponent(context.getString(R.string.salary_default_advance), "DEDUCTION", 0L)
    )
    // An edited slip replaces the defaults entirely. Its components keep their server type, so a
    // type other than ALLOWANCE or DEDUCTION matches neither filter below and gets no line.
    val components = editingSlip.value?.components?.map { DefaultComponent(it.name, it.type, it.amount) } ?: defaults
    // Remembered without a key, so the lines are built once per dialog opening. Amounts become
    // editable text, for example 0L becomes "0".
    val pendapatan = remember { mutableStateListOf<SlipLine>().apply { components.filter { it.type == "ALLOWANCE" }.forEach { add(SlipLine(it.name, it.amount.toString())) } } }
    val potongan = remember { mutableStateListOf<SlipLine>().apply { components.filter { it.type == "DEDUCTION" }.forEach { add(SlipLine(it.name, it.amount.toString())) } } }
    // The three localized modes; the first of them is the initial choice at 267.
    val paymentModes = remember {
        mutableStateListOf(context.getString(R.string.salary_payment_cash), context.getString(R.string.salary_payment_transfer), context.getString(R.string.salary_payment_qris))
    }
    val selectedPaymentMode = remember { mutableStateOf(paymentModes.first()) }
    val paymentModeExpanded = remember { mutableStateOf(false) }
    val manualPaymentModeInput = remember { mutableStateOf("") }
    // Null when the chosen username is blank or no longer among the staff, and then the name field
    // shows empty text.
    val selectedStaff = staffUsers.firstOrNull { it.username == selectedStaffUsernameForm.value }
    val newEarningLabel = stringResource(R.string.salary_component_new)
    val newDeductionLabel = stringResource(R.string.salary_component_new_deduction)

    // Closing by tapping outside goes through the same action as the cancel button and leaves
    // savingSlip untouched.
    AlertDialog(
        onDismissRequest = CloseSlipDialogAction(editingSlip, showAddSlipDialog),
        title = { Text(stringResource(if (editingSlip.value == null) R.string.salary_dialog_add_title else R.string.salary_dialog_edit_title)) },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                OutlinedTextField(
                    value = selectedStaff?.let { it.fullName.ifBlank { it.username } }.orEmpty(),
                    onValueChange = {},
                    modifier = Modifier.fillMaxWidth(),
                    readOnly = true,
                    label = { Text(stringResource(R.string.salary_user_full_name)) },
                    trailingIcon = {
                        IconButton(onClick = ExpandStaffDropdown(staffDropdownExpanded), modifier = Modifier.testTag("salary_staff_menu")) {
                            Icon(Icons.Rounded.ArrowDropDown, contentDescription = stringResource(R.string.salary_staff_identity))
                        }
                    },
                    singleLine = true
                )
                // StaffDropdownItems is built with the form's selection holder and invoked with
                // the menu's column scope as receiver.
                DropdownMenu(expanded = staffDropdownExpanded.value, onDismissRequest = StaffDropdownDismissAction(staffDropdownExpanded)) {
                    StaffDropdownItems(staffUsers, selectedStaffUsernameForm, staffDropdownExpanded)(this)
                }
                Text(stringResource(R.string.salary_component_earning_title), fontWeight = FontWeight.SemiBold)
                // Tags follow list position, for example "salary_earning_0_name". Each edit and
                // remove callback holds its index, so after a removal the rows recompose with
                // their new indices.
                pendapatan.forEachIndexed { index, line ->
                    SlipLineRow(line, "salary_earning_$index", EarningLabelEdit(pendapatan, index, line), EarningAmountEdit(pendapatan, index, line), EarningRemove(pendapatan, index))
                }
                // A new line takes the localized "new component" label as its name.
                TextButton(onClick = EarningAdd(pendapatan, newEarningLabel)) { Text(stringResource(R.string.salary_component_add_earning)) }
                Text(stringResource(R.string.salary_component_deduction_title), fontWeight = FontWeight.SemiBold)
                potongan.forEachIndexed { index, line ->
                    SlipLineRow(line, "salary_deduction_$index", DeductionLabelEdit(potongan, index, line), DeductionAmountEdit(potongan, index, line), EarningRemove(potongan, index))
                }
                TextButton(onClick = EarningAdd(potongan, newDeductionLabel)) { Text(stringResource(R.string.salary_component_add_deduction)) }
                // The payment mode controls share the chosen mode holder that onSave reads, plus
                // the manual entry text.
                PaymentModeContent(selectedPaymentMode, paymentModeExpanded, paymentModes, manualPaymentModeInput)
            }
        },
        confirmButton = {
            TextButton(onClick = { onSave(selectedStaff, pendapatan, potongan, selectedPaymentMode) }) {
                // The label reads the saving flag, so it shows the in-progress text from the
                // moment the save action sets the flag until the screen's effects clear it.
                Text(stringResource(if (isSavingSlip(savingSlip)) R.string.salary_save_in_progress else R.string.salary_save_slip))
            }
        },
        dismissButton = {
            TextButton(onClick = CloseSlipDialogAction(editingSlip, showAddSlipDialog)) { Text(stringResource(R.string.settings_reset_transactions_cancel)) }
        }
    )
}

/** One earnings or deductions line: its name, its amount (digits only) and its remove button. */
@Composable
private fun SlipLineRow(line: SlipLine, tag: String, onNameChange: (String) -> Unit, onAmountChange: (String) -> Unit, onRemove: () -> Unit) {
    // Name and amount share the row's width equally, with the remove button after them.
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        OutlinedTextField(
            value = line.name,
            onValueChange = onNameChange,
            modifier = Modifier.weight(1f).testTag(tag + "_name"),
            label = { Text(stringResource(R.string.salary_component_label)) },
            singleLine = true
        )
        // Typed text goes through SalaryComponentAmountChange before it reaches the line's own
        // callback.
        OutlinedTextField(
            value = line.amountText,
            onValueChange = SalaryComponentAmountChange(onAmountChange),
            modifier = Modifier.weight(1f).testTag(tag + "_amount"),
            label = { Text(stringResource(R.string.salary_amount_label)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true
        )
        // No content description is set for the remove icon.
        IconButton(onClick = onRemove) { Icon(Icons.Rounded.Close, contentDescription = null) }
    }
}

/** A collapsible card of the salary tab: title, subtitle, the open/close toggle, then its content. */
@Composable
internal fun PayrollRunSectionCard(title: String, subtitle: String, expanded: Boolean, onToggle: () -> Unit, content: @Composable () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row {
                Column(modifier = Modifier.weight(1f)) {
                    Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                    Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                // The toggle's test tag is the visible title text. Its label composable is built
                // from the expanded flag and invoked in the button's row scope.
                TextButton(onClick = PayrollRunSectionToggle(onToggle), modifier = Modifier.testTag(title)) { PayrollRunSectionToggleText(expanded)(this) }
            }
            // Collapsed content is not composed at all, so any state remembered inside it is
            // dropped when the section closes.
            if (expanded) content()
        }
    }
}

/** One payroll run: its period, status, staff count and net total, with its action when it has one. */
@Composable
internal fun PayrollRunRow(run: PayrollRunUi, actionLabel: String, onAction: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.weight(1f)) {
            // The status is shown as the raw server text, next to the period key.
            Text("${stringResource(R.string.salary_run_row_title)} ${run.periodKey} · ${run.status}", fontWeight = FontWeight.SemiBold)
            // The update time is the label formed from updatedAtMs when the runs were parsed.
            Text("${run.itemCount} ${stringResource(R.string.salary_stat_staff)} · ${run.totalNetSalary.toRupiah()} · ${run.updatedAt}", style = MaterialTheme.typography.bodySmall)
        }
        // A blank label leaves the row without a button, so onAction is then never reachable.
        if (actionLabel.isNotBlank()) TextButton(onClick = onAction) { PayrollRunRowLabel(actionLabel)(this) }
    }
}

@Composable
internal fun DetailButtonLabel() = Text(stringResource(R.string.salary_action_detail))

@Composable
internal fun EditButtonLabel() = Text("Ubah")

@Composable
internal fun DeleteButtonLabel() = Text(stringResource(R.string.salary_delete_confirm))

@Composable
internal fun ExportButtonLabel() = Text(stringResource(R.string.salary_action_pdf))

/** Opens the platform's date picker on [initial] (yyyy-MM-dd, today when unreadable) and hands back the picked date. */
internal fun Context.openDatePicker(initial: String, onPicked: (String) -> Unit) {
    // A blank or malformed initial date makes LocalDate.parse throw, and runCatching turns that
    // into today's date.
    val date = runCatching { LocalDate.parse(initial) }.getOrElse { LocalDate.now() }
    // The platform dialog counts months from 0 and LocalDate from 1, hence the −1 going in and the
    // +1 coming out. A picked month 0 becomes month 1 and is returned as ISO yyyy-MM-dd text.
    DatePickerDialog(this, { _, year, month, day -> onPicked(LocalDate.of(year, month + 1, day).toString()) }, date.year, date.monthValue - 1, date.dayOfMonth).show()
}

/** The slips of payrollMySlipsJson as the slip list shows them. */
private fun parseSalarySlips(json: String): List<SalarySlipServerUi> = jsonObjectsOf(json).map { slip ->
    SalarySlipServerUi(
        payrollRunId = slip.optString("payrollRunId"),
        periodKey = slip.optString("periodKey"),
        staffName = slip.optString("staffName"),
        staffUsername = slip.optString("staffUsername"),
        jabatan = slip.optString("staffRole"),
        totalPendapatan = slip.optLong("totalEarnings"),
        totalPotongan = slip.optLong("totalDeductions"),
        gajiBersih = slip.optLong("netSalary"),
        paidAtMs = slip.optLong("paidAtMs"),
        components = jsonObjectsOf(slip.optJSONArray("components")?.toString().orEmpty()).map {
            // A blank componentName falls back to the description. The components array is written
            // back to text and parsed again; a missing array gives "", which the parser rejects,
            // so the slip has no components.
            SalarySlipComponentUi(it.optString("componentName").ifBlank { it.optString("description") }, it.optString("componentType"), it.optLong("amount"), it.optString("description"))
        }
    )
}

/** The runs of payrollRunsJson. */
private fun parsePayrollRuns(json: String): List<PayrollRunUi> = jsonObjectsOf(json).map {
    // Missing fields come back as "" or 0 from the opt readers, so a malformed run still produces
    // a row instead of failing.
    PayrollRunUi(it.optString("payrollRunId"), it.optString("periodKey"), it.optString("status"), it.optInt("itemCount"), it.optLong("totalNetSalary"), it.optLong("updatedAtMs").toDateTimeLabel())
}

/**
 * Text that is not a JSON array, including "", makes the constructor throw and yields an empty
 * list. Entries that are not objects are skipped, so [{"a":1}, 5] gives one object.
 */
private fun jsonObjectsOf(json: String): List<JSONObject> = runCatching {
    val array = JSONArray(json)
    (0 until array.length()).mapNotNull { array.optJSONObject(it) }
}.getOrDefault(emptyList())

/** A member's check-ins, check-outs and activities among [records]; a check-in is late when its status says so. */
internal fun calculateAttendanceStats(records: List<TeacherAttendanceRecord>, username: String): AttendanceStatUi {
    // The username is matched ignoring case, so the records of "Budi" and "budi" count together.
    val own = records.filter { it.teacherUsername.equals(username, ignoreCase = true) }
    // Check-in counts and punctuality come from the same check-ins. A status other than PRESENT or
    // LATE counts toward masuk but neither onTime nor telat; for example, 2 PRESENT, 1 LATE and 1
    // other give masuk 4, onTime 2, telat 1.
    val checkIns = own.filter { it.attendanceType == TeacherAttendanceType.CHECK_IN }
    return AttendanceStatUi(
        masuk = checkIns.size,
        pulang = own.count { it.attendanceType == TeacherAttendanceType.CHECK_OUT },
        kegiatan = own.count { it.attendanceType == TeacherAttendanceType.ACTIVITY },
        onTime = checkIns.count { it.status == TeacherAttendanceStatus.PRESENT },
        telat = checkIns.count { it.status == TeacherAttendanceStatus.LATE }
    )
}

/** A staff slip as the slip export reads it; a blank name or role falls back to the signed-in user's. */
internal fun StaffSlipUi.toSalarySlipServerUi(currentUserName: String, roleLabel: String): SalarySlipServerUi = SalarySlipServerUi(
    payrollRunId, periodKey, staffName.ifBlank { currentUserName }, staffUsername, staffRole.ifBlank { roleLabel },
    totalEarnings, totalDeductions, netSalary, paidAtMs, components
)

/** A slip line's component code: its prefix and position, then its name in capitals ("A1_GAJI_POKOK"). */
internal fun toComponentCode(name: String, index: Int, prefix: String): String =
    "$prefix${index + 1}_" + name.trim().uppercase(Locale.ROOT).replace(Regex("[^A-Z0-9]+"), "_").trim('_')

/** The payment mode as the server keeps it: trimmed, in capitals, spaces as underscores ("BANK_JATIM"). */
internal fun normalizePaymentMethodForServer(mode: String): String = mode.trim().uppercase(Locale.ROOT).replace(Regex("\\s+"), "_")

/** Only the digits of a typed amount. */
internal fun normalizeCurrencyInput(input: String): String = input.filter { it.isDigit() }

/**
 * Each of these writes its value straight into the given holder or reads it back, so a caller can
 * act on screen state without keeping the holder itself. A read during composition subscribes the
 * caller.
 */
internal fun setPaymentModeExpanded(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setSelectedPaymentMode(state: MutableState<String>, value: String) { state.value = value }
internal fun setManualPaymentModeInput(state: MutableState<String>, value: String) { state.value = value }
internal fun setShowAddSlipDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setEditingSlip(state: MutableState<SalarySlipServerUi?>, value: SalarySlipServerUi?) { state.value = value }
internal fun setDraftTargetUsername(state: MutableState<String>, value: String) { state.value = value }
internal fun setPeriodMode(state: MutableState<SlipPeriodMode>, value: SlipPeriodMode) { state.value = value }
internal fun setPeriodStartDate(state: MutableState<String>, value: String) { state.value = value }
internal fun setStaffDropdownExpanded(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setSelectedStaffUsernameForm(state: MutableState<String>, value: String) { state.value = value }
internal fun readDataKaryawanExpanded(state: MutableState<Boolean>): Boolean = state.value
internal fun setDataKaryawanExpanded(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readApprovedRunsExpanded(state: MutableState<Boolean>): Boolean = state.value
internal fun readPaidRunsExpanded(state: MutableState<Boolean>): Boolean = state.value
internal fun setPaidRunsExpanded(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setSavingSlip(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun isSavingSlip(state: MutableState<Boolean>): Boolean = state.value
internal fun periodMode(state: MutableState<SlipPeriodMode>): SlipPeriodMode = state.value
internal fun periodKey(state: MutableState<String>): String = state.value
internal fun periodStartDate(state: MutableState<String>): String = state.value
internal fun periodEndDate(state: MutableState<String>): String = state.value
internal fun selectedPaymentMode(state: MutableState<String>): String = state.value

/** Flips the approved runs' section. */
internal class ToggleApprovedRunsExpanded(private val approvedRunsExpanded: MutableState<Boolean>) : () -> Unit {
    /**
     * It reads and writes the same holder in one call and needs no composition, so it can be
     * passed as a plain click callback.
     */
    override fun invoke() {
        approvedRunsExpanded.value = !approvedRunsExpanded.value
    }
}
