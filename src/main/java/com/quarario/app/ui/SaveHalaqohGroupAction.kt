/*
 * Reads the halaqoh group form from its state holders and passes it to the view model's
 * saveHalaqohGroup in one call. It resolves the chosen musyrif to a candidate record and the
 * pipe-joined id string to student entities. The name, level, target, period and notes fields pass
 * through unchanged. Values are read only when the action is invoked, so it saves the form as it
 * stands at that moment.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.quarario.app.data.AppUserRecord
import com.quarario.app.data.StudentEntity

internal class SaveHalaqohGroupAction(
    private val musyrifCandidates: List<AppUserRecord>,
    private val viewModel: AttendanceViewModel,
    private val selectedMusyrifState: MutableState<String>,
    private val selectedGroupStudentIdsRawState: MutableState<String>,
    private val halaqohGroupNameState: MutableState<String>,
    private val halaqohLevelState: MutableState<String>,
    private val allStudentsState: State<List<StudentEntity>>,
    private val halaqohTargetTypeState: MutableState<String>,
    private val halaqohTargetValueState: MutableState<String>,
    private val halaqohPeriodState: MutableState<String>,
    private val halaqohNotesState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // The username is trimmed and matched ignoring case; if no candidate matches, null is
        // passed as the musyrif.
        val selectedMusyrifProfile =
                musyrifCandidates.firstOrNull {
                            it.username.equals(
                                    selectedMusyrifState.value
                                            .trim(),
                                    ignoreCase = true
                            )
                        }

        // Ids are stored pipe-separated; for example, "a||b|" gives {"a", "b"}, because blank
        // pieces from doubled or trailing separators are dropped.
        val selectedIds =
                selectedGroupStudentIdsRawState.value
                        .split("|")
                        .filter { it.isNotBlank() }
                        .toSet()
        val viewModel = viewModel
        val groupName =
                halaqohGroupNameState.value
        val groupLevel = halaqohLevelState.value
        // Students are matched by server id, then id, then local id
        val memberStudents =
                allStudentsState.value.filter {
                    // A blank server id counts as missing, so a student with server id "" and id
                    // "7" is keyed "7".
                    val key =
                            it.serverId?.takeIf { value -> value.isNotBlank() }
                                    ?: it.id?.takeIf { value -> value.isNotBlank() }
                                    ?: it.localId.toString()
                    // Ids in the set that match no student are simply ignored.
                    selectedIds.contains(key)
                }
        val targetType =
                halaqohTargetTypeState.value
        val targetValue =
                halaqohTargetValueState.value
        val targetPeriod =
                halaqohPeriodState.value
        val notes = halaqohNotesState.value
        viewModel.saveHalaqohGroup(
                groupName = groupName,
                level = groupLevel,
                musyrif = selectedMusyrifProfile,
                selectedStudents = memberStudents,
                targetType = targetType,
                targetValue = targetValue,
                periodLabel = targetPeriod,
                notes = notes
        )
    }
}
