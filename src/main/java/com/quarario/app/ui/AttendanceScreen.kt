/*
 * Builds the attendance screen in Compose from AttendanceViewModel's state flows and local
 * remembered state, switching content through a five-tab mode. The root collects the flows, passes
 * the states to a content builder that fills a LazyColumn, and then appends one footer item for
 * the current mode: the KBM sync card, the CSV export button, or a combined halaqoh sync button.
 * The smaller composables render cards from plain values and report edits through callbacks. Small
 * callable classes carry the tab, chip and button actions together with the state they change. The
 * CSV export reads the attendance repository directly and writes through a backup export target.
 */
package com.quarario.app.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.quarario.app.AppGraph
import com.quarario.app.R
import com.quarario.app.data.AppUserRecord
import com.quarario.app.data.ClassAttendanceReportItem
import com.quarario.app.data.HalaqohAttendanceSessionEntity
import com.quarario.app.data.HalaqohGroupUi
import com.quarario.app.data.KbmJournalReportItem
import com.quarario.app.data.StudentAttendanceReportItem
import com.quarario.app.data.StudentEntity
import com.quarario.app.data.TahfidzSetoranEntity
import java.time.LocalDate
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The class attendance (KBM) screen: the input mode (date, class, subject, classroom and period,
 * each student's status and note, the teaching journal, draft and sync), the report mode (per
 * class, per student, the journal, CSV export) and the halaqoh modes (groups with a musyrif picked
 * from [schoolUsers], group attendance, tahfidz setoran and its history, synced together). It is
 * reached from the students' attendance sub-tab and the staff tab's KBM sub-tab.
 */
@Composable
internal fun AttendanceScreen(schoolUsers: List<AppUserRecord>) {
    val context = LocalContext.current
    // AppGraph.get returns the cached graph for this application, so calling it on each
    // recomposition gives the same factory; viewModel() uses that factory only when the current
    // owner has no AttendanceViewModel yet.
    val graph = AppGraph.get(context)
    val viewModel: AttendanceViewModel = viewModel(factory = graph.viewModelFactory)
    val scope = rememberCoroutineScope()
    val screenMode = rememberScreenModeState()
    val newOptionInput = rememberNewOptionInputState()
    val showAddClassDialog = rememberShowAddClassDialogState()
    val showAddSubjectDialog = rememberShowAddSubjectDialogState()
    val showAddClassroomDialog = rememberShowAddClassroomDialogState()
    val showAddPeriodDialog = rememberShowAddPeriodDialogState()
    // One flag per picker, so tapping one picker opens only its own menu.
    val classExpanded = remember { mutableStateOf(false) }
    val subjectExpanded = remember { mutableStateOf(false) }
    val classroomExpanded = remember { mutableStateOf(false) }
    val periodExpanded = remember { mutableStateOf(false) }
    // Shown under the tabs whenever it is not blank; the empty string hides the line.
    val uiMessage = remember { mutableStateOf("") }

    // These flows are kept as State objects rather than delegated, so the content builder reads
    // .value only where it draws them.
    val selectedDateKey = viewModel.selectedDateKey.collectAsStateWithLifecycle()
    val selectedClass = viewModel.selectedClass.collectAsStateWithLifecycle()
    val selectedSubject = viewModel.selectedSubject.collectAsStateWithLifecycle()
    val selectedClassroom = viewModel.selectedClassroom.collectAsStateWithLifecycle()
    val selectedPeriod = viewModel.selectedPeriod.collectAsStateWithLifecycle()
    // These option lists are delegated with by, so here they read as plain lists.
    val classOptions by viewModel.availableClasses.collectAsStateWithLifecycle()
    val subjectOptions by viewModel.availableSubjects.collectAsStateWithLifecycle()
    val classroomOptions by viewModel.availableClassrooms.collectAsStateWithLifecycle()
    val summary = viewModel.summary.collectAsStateWithLifecycle()
    val items = viewModel.kbmItems.collectAsStateWithLifecycle()
    val journal = viewModel.journalForm.collectAsStateWithLifecycle()
    val syncState by viewModel.syncState.collectAsStateWithLifecycle()
    val recentKbmSessions = viewModel.recentKbmSessions.collectAsStateWithLifecycle()
    val classReports = viewModel.classReports.collectAsStateWithLifecycle()
    val studentReports = viewModel.studentReports.collectAsStateWithLifecycle()
    val kbmJournalReports = viewModel.kbmJournalReports.collectAsStateWithLifecycle()
    // Periods 1 to 8, and the chosen one when a higher period was added by hand.
    val periodOptions = (1..maxOf(8, selectedPeriod.value)).toList()
    val halaqohGroupName = remember { AttendanceScreenHalaqohGroupName().invoke() }
    val halaqohLevel = rememberHalaqohLevelState()
    val selectedMusyrif = rememberSelectedMusyrifState()
    val showMusyrifSelector = rememberShowMusyrifSelectorState()
    val halaqohTargetType = rememberHalaqohTargetTypeState()
    val halaqohTargetValue = rememberHalaqohTargetValueState()
    val halaqohPeriod = rememberHalaqohPeriodState()
    val halaqohNotes = rememberHalaqohNotesState()
    val selectedGroupStudentIdsRaw = rememberSelectedGroupStudentIdsRawState()
    val selectedHalaqohGroupId = rememberSelectedHalaqohGroupIdState()
    val selectedSetoranStudentId = rememberSelectedSetoranStudentIdState()
    val setoranSurah = rememberSetoranSurahState()
    val setoranScore = rememberSetoranScoreState()
    val setoranNote = rememberSetoranNoteState()
    val setoranFollowUp = rememberSetoranFollowUpState()
    val setoranCategory = rememberSetoranCategoryState()
    val setoranGrade = rememberSetoranGradeState()
    val setoranAyatFrom = rememberSetoranAyatFromState()
    val setoranAyatTo = rememberSetoranAyatToState()
    val setoranPageFrom = rememberSetoranPageFromState()
    val setoranPageTo = rememberSetoranPageToState()
    val allStudents = viewModel.allStudents.collectAsStateWithLifecycle()
    val halaqohGroups = viewModel.halaqohGroups.collectAsStateWithLifecycle()
    val halaqohAttendanceSessions = viewModel.halaqohAttendanceSessions.collectAsStateWithLifecycle()
    val selectedHalaqohMembers = viewModel.selectedHalaqohMembers.collectAsStateWithLifecycle()
    val tahfidzSetoranItems = viewModel.tahfidzSetoranItems.collectAsStateWithLifecycle()

    // The view model's messages are not replayed, so they are collected from the first frame.
    LaunchedEffect(viewModel) { viewModel.uiMessage.collect { uiMessage.value = it } }
    // Keyed on the mode, so reports refresh each time the screen switches to REPORT, not on every
    // recomposition while it stays there.
    LaunchedEffect(screenMode.value) {
        if (screenMode.value == AttendanceScreenMode.REPORT) viewModel.refreshReports()
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // A tab is marked selected when its list index equals the mode's ordinal, so the pairs
        // below must keep AttendanceScreenMode's order, or a tab would light up for a different
        // mode than it shows.
        ScrollableTabRow(selectedTabIndex = screenMode.value.ordinal, edgePadding = 0.dp) {
            listOf<Pair<Int, () -> Unit>>(
                R.string.attendance_tab_input_kbm to ShowInputModeAction(screenMode),
                R.string.attendance_tab_report to ShowReportModeAction(screenMode),
                R.string.attendance_tab_halaqoh_setting to ShowHalaqohSettingAction(screenMode),
                R.string.attendance_tab_halaqoh_attendance to ShowHalaqohAttendanceAction(screenMode),
                R.string.attendance_tab_setoran to ShowSetoranAction(screenMode),
            ).forEachIndexed { index, (label, show) ->
                Tab(selected = screenMode.value.ordinal == index, onClick = show, text = { Text(stringResource(label)) })
            }
        }
        if (uiMessage.value.isNotBlank()) {
            Text(
                text = uiMessage.value,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
            )
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The builder is invoked with this LazyListScope and adds the items for the current
            // mode before the footer item below.
            AttendanceScreenLazyColumnContent(
                screenMode, viewModel, selectedDateKey, classOptions, newOptionInput, showAddClassDialog, classExpanded,
                selectedClass, showAddSubjectDialog, subjectExpanded, selectedSubject, subjectOptions, showAddClassroomDialog,
                classroomExpanded, selectedClassroom, classroomOptions, showAddPeriodDialog, periodExpanded, selectedPeriod,
                periodOptions, summary, items, recentKbmSessions, journal, classReports, studentReports, kbmJournalReports,
                halaqohGroupName, halaqohLevel, selectedMusyrif, showMusyrifSelector, halaqohTargetType, halaqohTargetValue,
                halaqohPeriod, halaqohNotes, allStudents, selectedGroupStudentIdsRaw, schoolUsers, halaqohGroups,
                selectedHalaqohGroupId, halaqohAttendanceSessions, selectedHalaqohMembers, selectedSetoranStudentId,
                setoranSurah, setoranScore, setoranNote, setoranFollowUp, setoranCategory, setoranGrade, setoranAyatFrom,
                setoranAyatTo, setoranPageFrom, setoranPageTo, tahfidzSetoranItems
            ).invoke(this)
            when (screenMode.value) {
                // The footer depends on the mode: INPUT gets the sync card, REPORT gets the
                // export, and every other mode gets the halaqoh sync.
                AttendanceScreenMode.INPUT -> item { KbmSyncCard(syncState, viewModel) }
                AttendanceScreenMode.REPORT -> item {
                    // Runs in the screen's coroutine scope, so leaving the screen cancels an
                    // export still in progress.
                    Button(onClick = {
                        scope.launch {
                            val message = try {
                                exportAttendanceCsv(context, graph, viewModel)
                            } catch (e: CancellationException) {
                                // Cancellation is rethrown so the coroutine really stops; any
                                // other failure shows the same message as a failed export target.
                                throw e
                            } catch (e: Exception) {
                                "Gagal membuat file CSV."
                            }
                            // The message goes through the view model, which is where the screen's
                            // uiMessage line is fed from.
                            viewModel.setMessage(message)
                        }
                    }) { Text(stringResource(R.string.download_csv)) }
                }
                // The halaqoh groups, their attendance and the setoran go to the server together.
                else -> item {
                    OutlinedButton(onClick = { viewModel.syncAllHalaqohDataNow() }, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.attendance_halaqoh_sync_now))
                    }
                }
            }
        }
    }
    // Drawn outside the Column, on top of the screen, while the flag stays true.
    if (showMusyrifSelector.value) MusyrifSelectorDialog(schoolUsers, selectedMusyrif, showMusyrifSelector)
}

@Composable
private fun MusyrifSelectorDialog(schoolUsers: List<AppUserRecord>, selectedMusyrif: MutableState<String>, showMusyrifSelector: MutableState<Boolean>) {
    // Dismissing and the only button both just close the dialog; the selection is made in the list
    // content.
    AlertDialog(
        onDismissRequest = DismissMusyrifSelector(showMusyrifSelector),
        title = { Text(stringResource(R.string.attendance_halaqoh_pick_musyrif)) },
        text = { LazyColumn(content = MusyrifListContent(schoolUsers, selectedMusyrif, showMusyrifSelector)) },
        confirmButton = { TextButton(onClick = DismissMusyrifSelector(showMusyrifSelector)) { Text(stringResource(R.string.attendance_action_cancel)) } }
    )
}

/** A title and a hint where a list has nothing to show. */
@Composable
internal fun EmptyState(title: String, subtitle: String) {
    Column(modifier = Modifier.padding(8.dp)) {
        Text(title, style = MaterialTheme.typography.titleSmall)
        Text(subtitle, style = MaterialTheme.typography.bodySmall)
    }
}

/** The key a student is stored under in a halaqoh group: server id, else id, else local id. */
internal val StudentEntity.stableStudentKey: String
    get() = serverId?.takeIf { it.isNotBlank() } ?: id?.takeIf { it.isNotBlank() } ?: localId.toString()

/**
 * Writes the selected class's student attendance on the selected date as CSV into Downloads and
 * tells where it went.
 */
private suspend fun exportAttendanceCsv(context: Context, graph: AppGraph, viewModel: AttendanceViewModel): String {
    // Reads the flows' current values at click time, not the values from the last frame drawn.
    val kelas = viewModel.selectedClass.value
    val dateKey = viewModel.selectedDateKey.value
    // first() takes one snapshot of the rows instead of following the flow.
    val rows = graph.attendanceStudentRepository.getAttendanceByClassAndDate(kelas, dateKey).first()
    // The student list comes from the view model, and the attendance rows from the repository.
    val csv = AttendanceCsvExport.export(viewModel.students.value, rows)
    // The file name is built from the class's slug and the date key; a null target returns the
    // failure message before anything is written.
    val target = createBackupExportTarget(context, "presensi_${kelas.toFileSlug()}_$dateKey.csv", "text/csv")
        ?: return "Gagal membuat file CSV."
    // toByteArray encodes as UTF-8, and use closes the stream before the write is finalized.
    target.outputStream.use { it.write(csv.toByteArray()) }
    // Called only after the stream is closed by use.
    target.finalizeWrite()
    return "CSV tersimpan: ${target.locationLabel}"
}

/** The sync state with the draft, save-and-sync and sync-now actions. */
@Composable
private fun KbmSyncCard(syncState: SyncUiState, viewModel: AttendanceViewModel) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                text = stringResource(
                    when (syncState) {
                        SyncUiState.IDLE -> R.string.attendance_sync_status_idle
                        SyncUiState.PENDING -> R.string.attendance_sync_status_pending
                        SyncUiState.SYNCING -> R.string.attendance_sync_status_syncing
                        SyncUiState.SYNCED -> R.string.attendance_sync_synced
                        SyncUiState.FAILED -> R.string.attendance_sync_status_failed
                    }
                ),
                fontWeight = FontWeight.SemiBold
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = SaveDraftAction(viewModel), modifier = Modifier.weight(1f)) {
                    Text(stringResource(R.string.attendance_save_draft))
                }
                Button(onClick = SaveAndSyncAction(viewModel), modifier = Modifier.weight(1f)) {
                    Text(stringResource(R.string.attendance_save_sync))
                }
            }
            TextButton(onClick = SyncNowAction(viewModel)) {
                // Only the label changes with the state: FAILED shows retry, but the action is
                // always SyncNowAction.
                Text(stringResource(if (syncState == SyncUiState.FAILED) R.string.attendance_retry_sync else R.string.attendance_halaqoh_sync_now))
            }
        }
    }
}

/** The date: a picker, the previous and next day and today. */
@Composable
internal fun DateSelectorCard(selectedDateKey: String, onDateChange: (String) -> Unit) {
    val context = LocalContext.current
    // Keyed on selectedDateKey, so when the date changes elsewhere the shown text resets to it.
    val dateInput = remember(selectedDateKey) { mutableStateOf(selectedDateKey) }
    // Every button below goes through onPicked, so picked days, previous and next day and today
    // all take the same path.
    val onPicked = AttendanceScreenDateSelectorCardLambda(onDateChange, dateInput)
    // A key that does not parse, such as "abc", falls back to today, so the previous and next
    // buttons still step from a valid day.
    val date = runCatching { LocalDate.parse(selectedDateKey) }.getOrElse { LocalDate.now() }
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.attendance_date_title), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            OutlinedButton(onClick = { context.openDatePicker(dateInput.value, onPicked) }, modifier = Modifier.fillMaxWidth()) {
                Icon(Icons.Rounded.CalendarMonth, contentDescription = null)
                Text(dateInput.value, modifier = Modifier.padding(start = 8.dp))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Previous and next step from the parsed date, not from the text currently shown.
                TextButton(onClick = { onPicked(date.minusDays(1).toString()) }) { Text(stringResource(R.string.attendance_date_prev_day)) }
                TextButton(onClick = { onPicked(LocalDate.now().toString()) }) { Text(stringResource(R.string.attendance_date_today)) }
                TextButton(onClick = { onPicked(date.plusDays(1).toString()) }) { Text(stringResource(R.string.attendance_date_next_day)) }
            }
            Text(stringResource(R.string.attendance_date_format_hint), style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * The class, subject, classroom and period pickers, each with a way to add an option by hand
 * through its dialog; all four dialogs share one input.
 */
@Composable
internal fun ClassCardContent(
    classOptions: List<String>,
    newOptionInput: MutableState<String>,
    showAddClassDialog: MutableState<Boolean>,
    classExpanded: MutableState<Boolean>,
    selectedClass: State<String>,
    viewModel: AttendanceViewModel,
    showAddSubjectDialog: MutableState<Boolean>,
    subjectExpanded: MutableState<Boolean>,
    selectedSubject: State<String>,
    subjectOptions: List<String>,
    showAddClassroomDialog: MutableState<Boolean>,
    classroomExpanded: MutableState<Boolean>,
    selectedClassroom: State<String>,
    classroomOptions: List<String>,
    showAddPeriodDialog: MutableState<Boolean>,
    periodExpanded: MutableState<Boolean>,
    selectedPeriod: State<Int>,
    periodOptions: List<Int>,
) {
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.attendance_filter_kbm_title), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Text(stringResource(R.string.attendance_filter_kbm_desc), style = MaterialTheme.typography.bodySmall)
        // A blank selection shows the "choose" prompt in place of a value.
        KbmOptionPicker(
            label = stringResource(R.string.attendance_class_button),
            value = selectedClass.value.ifBlank { stringResource(R.string.attendance_choose_class) },
            expanded = classExpanded,
            options = classOptions.map { it to it },
            emptyLabel = stringResource(R.string.attendance_no_class),
            addLabel = stringResource(R.string.attendance_dialog_add_class_title),
            onSelect = { viewModel.setClass(it) },
            onAdd = { setNewOptionInput(newOptionInput, ""); showAddClassDialog.value = true }
        )
        KbmOptionPicker(
            label = stringResource(R.string.attendance_subject_button),
            value = selectedSubject.value.ifBlank { stringResource(R.string.attendance_choose_subject) },
            expanded = subjectExpanded,
            options = subjectOptions.map { it to it },
            emptyLabel = stringResource(R.string.attendance_no_subject),
            addLabel = stringResource(R.string.attendance_dialog_add_subject_title),
            onSelect = { viewModel.setSubject(it) },
            onAdd = { setNewOptionInput(newOptionInput, ""); showAddSubjectDialog.value = true }
        )
        // The classroom list starts with an empty value labelled as none, so the classroom can be
        // cleared back to blank.
        KbmOptionPicker(
            label = stringResource(R.string.attendance_classroom_button),
            value = selectedClassroom.value.ifBlank { stringResource(R.string.attendance_choose_classroom) },
            expanded = classroomExpanded,
            options = listOf("" to stringResource(R.string.attendance_classroom_none)) + classroomOptions.map { it to it },
            emptyLabel = stringResource(R.string.attendance_no_classroom),
            addLabel = stringResource(R.string.attendance_dialog_add_classroom_title),
            onSelect = { viewModel.setClassroom(it) },
            onAdd = { setNewOptionInput(newOptionInput, ""); showAddClassroomDialog.value = true }
        )
        // Read here in composition, since stringResource cannot be called inside the
        // option-building lambdas.
        val periodItem = stringResource(R.string.attendance_period_item)
        // Options are string pairs, so a period goes out with toString and comes back with toInt;
        // period 3 reads "<period item text> 3".
        KbmOptionPicker(
            label = stringResource(R.string.attendance_period_button),
            value = selectedPeriod.value.toString(),
            expanded = periodExpanded,
            options = periodOptions.map { it.toString() to "$periodItem $it" },
            emptyLabel = stringResource(R.string.attendance_no_period),
            addLabel = stringResource(R.string.attendance_dialog_add_period_title),
            onSelect = { viewModel.setPeriod(it.toInt()) },
            onAdd = AddPeriodOpenAction(newOptionInput, showAddPeriodDialog)
        )
    }
    // Each add dialog shows while its own flag is true and reads and writes the one shared
    // newOptionInput.
    if (showAddClassDialog.value) {
        KbmAddOptionDialog(
            title = stringResource(R.string.attendance_dialog_add_class_title),
            description = stringResource(R.string.attendance_add_class_desc),
            label = stringResource(R.string.attendance_dialog_add_class_label),
            value = newOptionInput.value,
            onValueChange = AttendanceScreenNewOptionChange(newOptionInput),
            onConfirm = AttendanceScreenAddClassConfirm(viewModel, newOptionInput, showAddClassDialog),
            onDismiss = AttendanceScreenAddClassCancel(showAddClassDialog)
        )
    }
    if (showAddSubjectDialog.value) {
        KbmAddOptionDialog(
            title = stringResource(R.string.attendance_dialog_add_subject_title),
            description = stringResource(R.string.attendance_add_subject_desc),
            label = stringResource(R.string.attendance_dialog_add_subject_label),
            value = newOptionInput.value,
            onValueChange = UpdateNewSubjectInput(newOptionInput),
            onConfirm = AddManualSubjectAction(viewModel, newOptionInput, showAddSubjectDialog),
            onDismiss = DismissAddSubjectDialog(showAddSubjectDialog)
        )
    }
    if (showAddClassroomDialog.value) {
        KbmAddOptionDialog(
            title = stringResource(R.string.attendance_dialog_add_classroom_title),
            description = stringResource(R.string.attendance_add_classroom_desc),
            label = stringResource(R.string.attendance_dialog_add_classroom_label),
            value = newOptionInput.value,
            onValueChange = UpdateNewClassroomInput(newOptionInput),
            onConfirm = AddManualClassroomAction(viewModel, newOptionInput, showAddClassroomDialog),
            onDismiss = DismissAddClassroomDialog(showAddClassroomDialog)
        )
    }
    // The period dialog only differs in its number keyboard.
    if (showAddPeriodDialog.value) {
        KbmAddOptionDialog(
            title = stringResource(R.string.attendance_dialog_add_period_title),
            description = stringResource(R.string.attendance_add_period_desc),
            label = stringResource(R.string.attendance_dialog_add_period_label),
            value = newOptionInput.value,
            onValueChange = UpdateNewPeriodInput(newOptionInput),
            onConfirm = SetPeriodAction(viewModel, newOptionInput, showAddPeriodDialog),
            onDismiss = DismissAddPeriodDialog(showAddPeriodDialog),
            keyboardType = KeyboardType.Number
        )
    }
}

/** One picker: "<label>: <value>", opening the options (value to text) and the add entry. */
@Composable
private fun KbmOptionPicker(
    label: String,
    value: String,
    expanded: MutableState<Boolean>,
    options: List<Pair<String, String>>,
    emptyLabel: String,
    addLabel: String,
    onSelect: (String) -> Unit,
    onAdd: () -> Unit,
) {
    Column {
        OutlinedButton(onClick = { expanded.value = true }, modifier = Modifier.fillMaxWidth()) {
            Text("$label: $value", modifier = Modifier.weight(1f))
            Icon(Icons.Rounded.ArrowDropDown, contentDescription = null)
        }
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            // With no options the menu still opens and shows a disabled empty label above the add
            // entry.
            if (options.isEmpty()) {
                DropdownMenuItem(text = { Text(emptyLabel) }, onClick = {}, enabled = false)
            }
            options.forEach { (optionValue, optionText) ->
                DropdownMenuItem(text = { Text(optionText) }, onClick = { expanded.value = false; onSelect(optionValue) })
            }
            // The add entry is always last and is shown even when there are options.
            DropdownMenuItem(text = { Text(addLabel) }, onClick = { expanded.value = false; onAdd() })
        }
    }
}

@Composable
private fun KbmAddOptionDialog(
    title: String,
    description: String,
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    // Tapping outside the dialog, the back action and the cancel button all call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(description)
                OutlinedTextField(
                    value = value,
                    onValueChange = onValueChange,
                    label = { Text(label) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = keyboardType)
                )
            }
        },
        confirmButton = { TextButton(onClick = onConfirm) { Text(stringResource(R.string.attendance_action_save)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.attendance_action_cancel)) } }
    )
}

/**
 * Both setters write straight into the shared state and are used by the action classes as well as
 * the pickers.
 */
internal fun setNewOptionInput(newOptionInput: MutableState<String>, value: String) {
    newOptionInput.value = value
}

internal fun setShowAddPeriodDialog(showAddPeriodDialog: MutableState<Boolean>, value: Boolean) {
    showAddPeriodDialog.value = value
}

/**
 * These readers unwrap a State for callers that take plain values; each call returns the value
 * current at that moment.
 */
internal fun summaryOf(summary: State<KbmSummaryUi>): KbmSummaryUi = summary.value

internal fun itemsOf(items: State<List<KbmAttendanceItemUi>>): List<KbmAttendanceItemUi> = items.value

internal fun journalOf(journal: State<KbmJournalFormUi>): KbmJournalFormUi = journal.value

internal fun recentSessionsOf(sessions: State<List<KbmSessionListItemUi>>): List<KbmSessionListItemUi> = sessions.value

internal fun classReportsOf(reports: State<List<ClassAttendanceReportItem>>): List<ClassAttendanceReportItem> = reports.value

/** The counts per status, the number of students and "mark all present". */
@Composable
internal fun KbmSummaryRow(hadir: Int, sakit: Int, izin: Int, alpa: Int, totalStudents: Int, onSetAllPresent: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.attendance_summary_title), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("H: $hadir")
                Text("S: $sakit")
                Text("I: $izin")
                Text("A: $alpa")
                Text("${stringResource(R.string.attendance_summary_total)}: $totalStudents")
            }
            OutlinedButton(onClick = onSetAllPresent) { Text(stringResource(R.string.attendance_summary_set_all_h)) }
        }
    }
}

/** One student: the name, the details, the four statuses and a note. */
@Composable
internal fun KbmStudentCard(
    studentName: String,
    studentMeta: String,
    status: String,
    note: String,
    onStatusSelected: (String) -> Unit,
    onNoteChanged: (String) -> Unit,
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(studentName, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            if (studentMeta.isNotBlank()) Text(studentMeta, style = MaterialTheme.typography.bodySmall)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The exact one-letter code goes to onStatusSelected; a chip is highlighted only
                // when status equals its code, so any other status value highlights none.
                listOf("H", "S", "I", "A").forEach { code ->
                    FilterChip(selected = status == code, onClick = { onStatusSelected(code) }, label = { Text(code) })
                }
            }
            // Single-line, so the Enter key does not add line breaks to the note.
            OutlinedTextField(
                value = note,
                onValueChange = onNoteChanged,
                label = { Text(stringResource(R.string.attendance_note_placeholder)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

/** The teaching journal: materi, metode, catatan and tindak lanjut. */
@Composable
internal fun KbmJournalFormSection(
    materi: String,
    metode: String,
    catatan: String,
    tindakLanjut: String,
    onMateriChange: (String) -> Unit,
    onMetodeChange: (String) -> Unit,
    onCatatanChange: (String) -> Unit,
    onTindakLanjutChange: (String) -> Unit,
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.attendance_journal_title), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Text(stringResource(R.string.attendance_journal_desc), style = MaterialTheme.typography.bodySmall)
            OutlinedTextField(value = materi, onValueChange = onMateriChange, label = { Text(stringResource(R.string.attendance_journal_material)) }, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = metode, onValueChange = onMetodeChange, label = { Text(stringResource(R.string.attendance_journal_method)) }, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = catatan, onValueChange = onCatatanChange, label = { Text(stringResource(R.string.attendance_journal_class_note)) }, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = tindakLanjut, onValueChange = onTindakLanjutChange, label = { Text(stringResource(R.string.attendance_journal_follow_up)) }, modifier = Modifier.fillMaxWidth())
        }
    }
}

/** The latest KBM sessions stored on the device. */
@Composable
internal fun KbmRecentSessionSection(sessions: List<KbmSessionListItemUi>) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(stringResource(R.string.attendance_recent_kbm_title), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            if (sessions.isEmpty()) Text(stringResource(R.string.attendance_recent_kbm_empty), style = MaterialTheme.typography.bodySmall)
            val periodItem = stringResource(R.string.attendance_period_item)
            // With no sessions the empty text shows; otherwise each session gets a bold summary
            // line and a detail line.
            sessions.forEach { session ->
                Column {
                    Text("${session.dateKey} • ${session.kelas} • ${session.subject} • $periodItem ${session.period}", fontWeight = FontWeight.SemiBold)
                    Text(
                        listOf(session.classroom, session.materi, session.syncStatus).filter { it.isNotBlank() }.joinToString(" • "),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}

/** Student attendance counted per class. */
@Composable
internal fun ReportSectionPerClass(reports: List<ClassAttendanceReportItem>) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(stringResource(R.string.attendance_report_per_class_title), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            if (reports.isEmpty()) Text(stringResource(R.string.attendance_no_class_data), style = MaterialTheme.typography.bodySmall)
            // Each class gets one line: its total, then the count for each of the four statuses.
            reports.forEach { report ->
                Text("${report.kelas}: ${report.total} • H ${report.hadir} • S ${report.sakit} • I ${report.izin} • A ${report.alfa}")
            }
        }
    }
}

/** Student attendance counted per student. */
@Composable
internal fun ReportSectionPerStudent(items: List<StudentAttendanceReportItem>) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(stringResource(R.string.attendance_report_per_student_title), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            if (items.isEmpty()) Text(stringResource(R.string.attendance_report_student_empty), style = MaterialTheme.typography.bodySmall)
            // Each student gets one line with the class in brackets.
            items.forEach { item ->
                Text("${item.studentName} (${item.kelas}): ${item.total} • H ${item.hadir} • S ${item.sakit} • I ${item.izin} • A ${item.alfa}")
            }
        }
    }
}

/** The teaching journals, the device's and the server's. */
@Composable
internal fun ReportSectionKbmJournal(kbmJournalReports: List<KbmJournalReportItem>) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(stringResource(R.string.attendance_report_journal_title), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            if (kbmJournalReports.isEmpty()) Text(stringResource(R.string.attendance_report_journal_empty), style = MaterialTheme.typography.bodySmall)
            val periodItem = stringResource(R.string.attendance_period_item)
            val material = stringResource(R.string.attendance_report_material)
            val note = stringResource(R.string.attendance_report_note)
            kbmJournalReports.forEach { report ->
                Column {
                    Text("${report.dateKey} • ${report.kelas} • ${report.subject} • $periodItem ${report.period}", fontWeight = FontWeight.SemiBold)
                    // Falls back to the username when the teacher name is blank.
                    Text(report.teacherName.ifBlank { report.teacherUsername }, style = MaterialTheme.typography.bodySmall)
                    Text("$material: ${report.materi}")
                    // Method, class note and follow-up appear only when not blank; the material
                    // line always shows.
                    if (report.metode.isNotBlank()) Text(report.metode)
                    if (report.catatanKelas.isNotBlank()) Text("$note: ${report.catatanKelas}")
                    if (report.tindakLanjut.isNotBlank()) Text(report.tindakLanjut)
                }
            }
        }
    }
}

/** The halaqoh attendance card's group field is read-only: typing changes nothing. */
internal object AttendanceGroupFieldChange : (String) -> Unit {
    /**
     * Ignores the text it receives.
     */
    override fun invoke(value: String) {}
}

/** A group chip of the halaqoh attendance card: picks that group. */
internal class AttendanceChipSelect(private val group: HalaqohGroupUi, private val selectedGroupId: MutableState<String>) : () -> Unit {
    override fun invoke() {
        // The group is chosen by id, so the selection follows the group's id rather than the
        // object.
        selectedGroupId.value = group.id
    }
}

/** Saves the picked group's attendance on the selected date. */
internal class AttendanceSaveAction(private val group: HalaqohGroupUi?, private val viewModel: AttendanceViewModel) : () -> Unit {
    override fun invoke() {
        // A null group does nothing, and the notes sent from here are always empty.
        group?.let { viewModel.saveHalaqohAttendance(it, notes = "") }
    }
}

internal class AttendanceCancelAction(private val viewModel: AttendanceViewModel) : () -> Unit {
    override fun invoke() {
        // Clears the group detail held by the view model, which is how the attendance card is
        // closed.
        viewModel.clearHalaqohGroupDetail()
    }
}

/** One halaqoh group: name, level, musyrif, target, period, members and sync state. */
@Composable
internal fun AttendanceGroupCardContent(group: HalaqohGroupUi) {
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(group.name, fontWeight = FontWeight.SemiBold)
        // Shows the musyrif's username when the musyrif's name is blank.
        Text("${stringResource(R.string.attendance_halaqoh_level)}: ${group.level} • ${stringResource(R.string.attendance_halaqoh_musyrif)}: ${group.musyrifName.ifBlank { group.musyrifUsername }}", style = MaterialTheme.typography.bodySmall)
        Text("${stringResource(R.string.attendance_halaqoh_target)}: ${group.targetValue} ${group.targetType} • ${group.periodLabel}", style = MaterialTheme.typography.bodySmall)
        Text("${group.memberCount} santri • ${group.syncStatus}", style = MaterialTheme.typography.bodySmall)
    }
}

/** One halaqoh attendance session: date, group, musyrif, notes and sync state. */
@Composable
internal fun AttendanceSessionCardContent(session: HalaqohAttendanceSessionEntity) {
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("${stringResource(R.string.attendance_halaqoh_session_row)} ${session.dateKey} • ${session.groupName}", fontWeight = FontWeight.SemiBold)
        // Blank fields are dropped before joining, as in the KBM session list.
        Text(listOf(session.musyrifUsername, session.notes, session.syncStatus).filter { it.isNotBlank() }.joinToString(" • "), style = MaterialTheme.typography.bodySmall)
    }
}

/** One setoran of the history: who, when, what was recited, the grade and the notes. */
@Composable
internal fun AttendanceTahfidzCardContent(setoran: TahfidzSetoranEntity) {
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("${setoran.studentName} • ${setoran.dateKey}", fontWeight = FontWeight.SemiBold)
        // Category, surah with its ayat range and the page range, always on one line even when a
        // part is empty.
        Text("${setoran.category} • ${setoran.surah} ${setoran.ayatFrom}-${setoran.ayatTo} • hal. ${setoran.pageFrom}-${setoran.pageTo}")
        Text("${stringResource(R.string.attendance_setoran_grade)} ${setoran.grade} • ${stringResource(R.string.attendance_setoran_score)} ${setoran.score} • ${setoran.syncStatus}", style = MaterialTheme.typography.bodySmall)
        // Note and follow-up are shown only when they are not blank.
        if (setoran.note.isNotBlank()) Text(setoran.note, style = MaterialTheme.typography.bodySmall)
        if (setoran.followUp.isNotBlank()) Text("${stringResource(R.string.attendance_setoran_follow_up)}: ${setoran.followUp}", style = MaterialTheme.typography.bodySmall)
    }
}
