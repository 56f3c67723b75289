package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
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
private class AttendanceScreenLazyColumnContent(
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
    // Runs whenever the column's items are rebuilt. Values read directly here decide which items
    // exist. Values read inside an item lambda only recompose that item.
    override fun invoke(p1: androidx.compose.foundation.lazy.LazyListScope) {
        val lazyColumn: LazyListScope = p1
        // Each mode adds its own sections only. Switching the mode replaces the whole item set
        // instead of adding to it.
        when (screenModeDelegate.value) {
            AttendanceScreenMode.INPUT -> {
                // The date goes in as State rather than a value, so the switcher reads it itself.
                lazyColumn.item { AttendanceModuleSwitcher(viewModel = viewModel, selectedDateKey = selectedDateKeyDelegate) }

                // The dialog and dropdown flags are MutableState so the card can open and close
                // them. The current selections are passed as read-only State.
                lazyColumn.item { AttendanceConfigCard(classOptions = classOptions, newOptionInput = newOptionInputDelegate, showAddClassDialog = showAddClassDialogDelegate, classExpanded = classExpandedDelegate, selectedClass = selectedClassDelegate, viewModel = viewModel, showAddSubjectDialog = showAddSubjectDialogDelegate, subjectExpanded = subjectExpandedDelegate, selectedSubject = selectedSubjectDelegate, subjectOptions = subjectOptions, showAddClassroomDialog = showAddClassroomDialogDelegate, classroomExpanded = classroomExpandedDelegate, selectedClassroom = selectedClassroomDelegate, classroomOptions = classroomOptions, showAddPeriodDialog = showAddPeriodDialogDelegate, periodExpanded = periodExpandedDelegate, selectedPeriod = selectedPeriodDelegate, periodOptions = periodOptions) }

                // The row count comes from the same list as the student rows below, so it is zero
                // when the placeholder is shown.
                lazyColumn.item { KbmSummaryCard(viewModel = viewModel, summary = summaryDelegate.value, itemsSize = itemsDelegate.value.size) }

                lazyColumn.item { KbmSessionsListCard(recentKbmSessions = recentKbmSessionsDelegate.value) }

                // With no students, only this placeholder appears, because the items call below
                // then adds nothing.
                if (itemsDelegate.value.isEmpty()) {
                    lazyColumn.item { EmptyState(title = "Belum Ada Siswa Untuk KBM", subtitle = "Aktifkan kelas dan pastikan siswa sudah terdaftar di kelas tersebut.") }
                }

                // The studentId must be unique across rows, because a repeated key makes the lazy
                // list throw. Keys keep each row's state with its student when the list changes
                // order.
                lazyColumn.items(items = itemsDelegate.value, key = { it.studentId }) { item ->
                    val item: KbmAttendanceItemUi = item
                    KbmStudentStatusRow(viewModel = viewModel, item = item)
                }

                // The journal card always comes after the student rows, even when there are no
                // students.
                lazyColumn.item { KbmJournalCard(viewModel = viewModel, journal = journalDelegate.value) }
            }
            AttendanceScreenMode.REPORT -> {
                lazyColumn.item { ClassRecapSection(classReports = classReportsDelegate.value) }

                lazyColumn.item { StudentRecapSection(studentReports = studentReportsDelegate.value) }

                lazyColumn.item { KbmJournalReportSection(journalReports = kbmJournalReportsDelegate.value) }
            }
            AttendanceScreenMode.HALAQOH_SETTING -> {
                // The form fields are MutableState so the section edits them in place. The student
                // list is passed as its current value.
                lazyColumn.item { HalaqohSettingSection(groupName = halaqohGroupNameDelegate, level = halaqohLevelDelegate, selectedMusyrif = selectedMusyrifDelegate, showMusyrifSelector = showMusyrifSelectorDelegate, targetType = halaqohTargetTypeDelegate, targetValue = halaqohTargetValueDelegate, period = halaqohPeriodDelegate, notes = halaqohNotesDelegate, allStudents = allStudentsDelegate.value, selectedStudentIdsRaw = selectedGroupStudentIdsRawDelegate, musyrifCandidates = musyrifCandidates, viewModel = viewModel) }

                // Every group gets a card, with no cap. Group ids must be unique keys.
                lazyColumn.items(halaqohGroupsDelegate.value, key = { it.id }) { item ->
                    val item: HalaqohGroupUi = item
                    HalaqohGroupCard(group = item)
                }
            }
            AttendanceScreenMode.HALAQOH_ATTENDANCE -> {
                // The selected group state is the same object the setoran section uses, so a
                // choice here carries over to it.
                lazyColumn.item { HalaqohAttendanceSection(halaqohGroups = halaqohGroupsDelegate.value, selectedGroupId = selectedHalaqohGroupIdDelegate, viewModel = viewModel) }

                // Only the first 20 sessions in list order are shown. A shorter list is shown
                // whole.
                lazyColumn.items(halaqohAttendanceSessionsDelegate.value.take(20), key = { it.id }) { item ->
                    val item: HalaqohAttendanceSessionEntity = item
                    HalaqohAttendanceSessionCard(session = item)
                }
            }
            else -> {
                // Every mode not matched above falls here and shows the setoran form. It shares
                // the halaqoh group selection with the attendance mode.
                lazyColumn.item { TahfidzSetoranSection(selectedGroupMembers = selectedHalaqohMembersDelegate.value, selectedStudentId = selectedSetoranStudentIdDelegate, surah = setoranSurahDelegate, score = setoranScoreDelegate, note = setoranNoteDelegate, followUp = setoranFollowUpDelegate, halaqohGroups = halaqohGroupsDelegate.value, selectedGroupId = selectedHalaqohGroupIdDelegate, viewModel = viewModel, studentsForSetoran = allStudentsDelegate.value, category = setoranCategoryDelegate, grade = setoranGradeDelegate, ayatFrom = setoranAyatFromDelegate, ayatTo = setoranAyatToDelegate, pageFrom = setoranPageFromDelegate, pageTo = setoranPageToDelegate) }

                // History is capped at the first 30 entries. Entry ids must be unique keys.
                lazyColumn.items(items = tahfidzSetoranItemsDelegate.value.take(30), key = { it.id }) { item ->
                    val item: TahfidzSetoranEntity = item
                    TahfidzSetoranHistoryRow(item = item)
                }
            }
        }
    }
}
