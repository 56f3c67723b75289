/*
 * Builds the attendance screen's lazy list by switching on the current screen mode and registering
 * that mode's items on the given scope. The class holds many State and MutableState references
 * shared with the enclosing screen. Reading their values when invoke runs sets what gets emitted,
 * and the MutableState references are handed to child items so they can write edits back. Every
 * mode except REPORT adds a run of rows keyed by id over one snapshot of a list: KBM student rows,
 * halaqoh groups, halaqoh sessions, or setoran history. The option lists are plain lists, fixed
 * when this object is built.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.ui.Modifier
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.quarario.app.data.AppUserRecord
import com.quarario.app.data.ClassAttendanceReportItem
import com.quarario.app.data.HalaqohAttendanceSessionEntity
import com.quarario.app.data.HalaqohGroupUi
import com.quarario.app.data.HalaqohMemberUi
import com.quarario.app.data.KbmJournalReportItem
import com.quarario.app.data.StudentAttendanceReportItem
import com.quarario.app.data.StudentEntity
import com.quarario.app.data.TahfidzSetoranEntity

// Fills the attendance screen's lazy column with the sections of the selected screen mode.
internal class AttendanceScreenLazyColumnContent(
    val screenModeDelegate: MutableState<AttendanceScreenMode>,
    val viewModel: AttendanceViewModel,
    val selectedDateKeyDelegate: State<String>,
    val classOptions: List<String>,
    val newOptionInputDelegate: MutableState<String>,
    val showAddClassDialogDelegate: MutableState<Boolean>,
    val classExpandedDelegate: MutableState<Boolean>,
    val selectedClassDelegate: State<String>,
    val showAddSubjectDialogDelegate: MutableState<Boolean>,
    val subjectExpandedDelegate: MutableState<Boolean>,
    val selectedSubjectDelegate: State<String>,
    val subjectOptions: List<String>,
    val showAddClassroomDialogDelegate: MutableState<Boolean>,
    val classroomExpandedDelegate: MutableState<Boolean>,
    val selectedClassroomDelegate: State<String>,
    val classroomOptions: List<String>,
    val showAddPeriodDialogDelegate: MutableState<Boolean>,
    val periodExpandedDelegate: MutableState<Boolean>,
    val selectedPeriodDelegate: State<Int>,
    val periodOptions: List<Int>,
    val summaryDelegate: State<KbmSummaryUi>,
    val itemsDelegate: State<List<KbmAttendanceItemUi>>,
    val recentKbmSessionsDelegate: State<List<KbmSessionListItemUi>>,
    val journalDelegate: State<KbmJournalFormUi>,
    val classReportsDelegate: State<List<ClassAttendanceReportItem>>,
    val studentReportsDelegate: State<List<StudentAttendanceReportItem>>,
    val kbmJournalReportsDelegate: State<List<KbmJournalReportItem>>,
    val halaqohGroupNameDelegate: MutableState<String>,
    val halaqohLevelDelegate: MutableState<String>,
    val selectedMusyrifDelegate: MutableState<String>,
    val showMusyrifSelectorDelegate: MutableState<Boolean>,
    val halaqohTargetTypeDelegate: MutableState<String>,
    val halaqohTargetValueDelegate: MutableState<String>,
    val halaqohPeriodDelegate: MutableState<String>,
    val halaqohNotesDelegate: MutableState<String>,
    val allStudentsDelegate: State<List<StudentEntity>>,
    val selectedGroupStudentIdsRawDelegate: MutableState<String>,
    val musyrifCandidates: List<AppUserRecord>,
    val halaqohGroupsDelegate: State<List<HalaqohGroupUi>>,
    val selectedHalaqohGroupIdDelegate: MutableState<String>,
    val halaqohAttendanceSessionsDelegate: State<List<HalaqohAttendanceSessionEntity>>,
    val selectedHalaqohMembersDelegate: State<List<HalaqohMemberUi>>,
    val selectedSetoranStudentIdDelegate: MutableState<String>,
    val setoranSurahDelegate: MutableState<String>,
    val setoranScoreDelegate: MutableState<String>,
    val setoranNoteDelegate: MutableState<String>,
    val setoranFollowUpDelegate: MutableState<String>,
    val setoranCategoryDelegate: MutableState<String>,
    val setoranGradeDelegate: MutableState<String>,
    val setoranAyatFromDelegate: MutableState<String>,
    val setoranAyatToDelegate: MutableState<String>,
    val setoranPageFromDelegate: MutableState<String>,
    val setoranPageToDelegate: MutableState<String>,
    val tahfidzSetoranItemsDelegate: State<List<TahfidzSetoranEntity>>
) : Function1<androidx.compose.foundation.lazy.LazyListScope, Unit> {
    // Items are registered on the scope in the order they appear on screen, so the order of calls
    // in each branch is the visual order.
    override fun invoke(lazyColumn: LazyListScope) {
        // Any mode not named in the first four branches falls to the else branch, which shows the
        // setoran form and its history.
        when (screenModeDelegate.value) {
            AttendanceScreenMode.INPUT -> {
                // The date selector gets the selected-date State rather than its value, so it
                // reads the current key itself when it draws.
                lazyColumn.item { with(DateSelectorItem(viewModel = viewModel, selectedDateKeyState = selectedDateKeyDelegate)) { invoke() } }

                // One card holds the class, subject, classroom and period selectors. Each gets its
                // own dialog flag, expanded flag, selection and option list, while only one
                // new-option input state is passed to the whole card.
                lazyColumn.item { with(ClassCardItem(classOptions = classOptions, newOptionInput = newOptionInputDelegate, showAddClassDialog = showAddClassDialogDelegate, classExpanded = classExpandedDelegate, selectedClass = selectedClassDelegate, viewModel = viewModel, showAddSubjectDialog = showAddSubjectDialogDelegate, subjectExpanded = subjectExpandedDelegate, selectedSubject = selectedSubjectDelegate, subjectOptions = subjectOptions, showAddClassroomDialog = showAddClassroomDialogDelegate, classroomExpanded = classroomExpandedDelegate, selectedClassroom = selectedClassroomDelegate, classroomOptions = classroomOptions, showAddPeriodDialog = showAddPeriodDialogDelegate, periodExpanded = periodExpandedDelegate, selectedPeriod = selectedPeriodDelegate, periodOptions = periodOptions)) { invoke() } }

                // The summary item receives both the summary state and the student-row state, not
                // only the summary.
                lazyColumn.item { with(SummaryItem(viewModel, summaryDelegate, itemsDelegate)) { invoke() } }

                lazyColumn.item { with(RecentSessionsItem(recentKbmSessionsDelegate)) { invoke() } }

                // With no student rows, a placeholder item is shown. The keyed run below then has
                // a count of zero, and the journal item still follows.
                if (itemsDelegate.value.isEmpty()) {
                    lazyColumn.item { EmptyState(title = "Belum Ada Siswa Untuk KBM", subtitle = "Aktifkan kelas dan pastikan siswa sudah terdaftar di kelas tersebut.") }
                }

                // Read the list once so the count and the key lambda index the same list; reading
                // the state again inside the lambda could meet a newer list of another size.
                val rows = itemsDelegate.value
                // Rows are keyed by student id, and lazy lists require unique keys, so two rows
                // with the same studentId would fail here.
                lazyColumn.items(count = rows.size, key = { rows[it].studentId }) { index -> AttendanceKbmItem(rows, viewModel).invoke(this, index) }

                // The journal form always comes after all student rows, even when there are none.
                lazyColumn.item { with(JournalItem(viewModel, journalDelegate)) { invoke() } }
            }
            // Report mode emits exactly three fixed items and no keyed rows.
            AttendanceScreenMode.REPORT -> {
                lazyColumn.item { with(ClassReportsItem(classReportsDelegate)) { invoke() } }

                // This item is invoked directly with the item scope as its argument, unlike the
                // with(...) { invoke() } pattern used for the other items.
                lazyColumn.item { AttendanceStudentReportsItem(studentReportsDelegate).invoke(this) }

                lazyColumn.item { with(ReportSectionItem(kbmJournalReportsDelegate)) { invoke() } }
            }
            AttendanceScreenMode.HALAQOH_SETTING -> {
                // The form fields are MutableState so the section edits them in place. The student
                // list is passed as State and read inside the card.
                lazyColumn.item { AttendanceScreenCardItem(halaqohGroupName = halaqohGroupNameDelegate, halaqohLevel = halaqohLevelDelegate, selectedMusyrif = selectedMusyrifDelegate, showMusyrifSelector = showMusyrifSelectorDelegate, halaqohTargetType = halaqohTargetTypeDelegate, halaqohTargetValue = halaqohTargetValueDelegate, halaqohPeriod = halaqohPeriodDelegate, halaqohNotes = halaqohNotesDelegate, allStudents = allStudentsDelegate, selectedGroupStudentIdsRaw = selectedGroupStudentIdsRawDelegate, musyrifCandidates = musyrifCandidates, viewModel = viewModel) }

                // The groups list is read once, like the student rows, and group ids serve as row
                // keys.
                val groups = halaqohGroupsDelegate.value
                lazyColumn.items(count = groups.size, key = { groups[it].id }) { index -> AttendanceGroupCardItem(groups).invoke(this, index) }
            }
            // The group picker comes first, then the session history for this mode.
            AttendanceScreenMode.HALAQOH_ATTENDANCE -> {
                // Unlike the other items, this one draws through Content() rather than invoke().
                lazyColumn.item { with(AttendanceGroupItem(halaqohGroupsDelegate, selectedHalaqohGroupIdDelegate, viewModel)) { Content() } }

                // Only the first 20 sessions are shown, in the list's existing order. take returns
                // the whole list when it is shorter, so 5 sessions give 5 rows.
                val sessions = halaqohAttendanceSessionsDelegate.value.take(20)
                lazyColumn.items(count = sessions.size, key = { sessions[it].id }) { index -> AttendanceSessionCardItem(sessions).invoke(this, index) }
            }
            else -> {
                // The setoran form is wrapped in a full-width card here. It receives the group
                // list, the selected group id and the selected members, plus every setoran field
                // as MutableState.
                lazyColumn.item { Card(modifier = Modifier.fillMaxWidth()) { AttendanceCardContent(selectedHalaqohMembers = selectedHalaqohMembersDelegate, selectedSetoranStudentId = selectedSetoranStudentIdDelegate, setoranSurah = setoranSurahDelegate, setoranScore = setoranScoreDelegate, setoranNote = setoranNoteDelegate, setoranFollowUp = setoranFollowUpDelegate, halaqohGroups = halaqohGroupsDelegate, selectedHalaqohGroupId = selectedHalaqohGroupIdDelegate, viewModel = viewModel, allStudents = allStudentsDelegate, setoranCategory = setoranCategoryDelegate, setoranGrade = setoranGradeDelegate, setoranAyatFrom = setoranAyatFromDelegate, setoranAyatTo = setoranAyatToDelegate, setoranPageFrom = setoranPageFromDelegate, setoranPageTo = setoranPageToDelegate) } }

                // History is capped at 30 entries: for example, 45 stored setoran entries give 30
                // rows, keyed by entry id.
                val history = tahfidzSetoranItemsDelegate.value.take(30)
                lazyColumn.items(count = history.size, key = { history[it].id }) { index -> AttendanceTahfidzCardItem(history).invoke(this, index) }
            }
        }
    }
}
