/*
 * Renders the recitation-entry card as a composable extension on ColumnScope. Every input value
 * and both selections are MutableState objects owned by the caller, and this code only reads and
 * writes their values. A group chip asks the view model to open that group and resets the chosen
 * student. Tapping a member in selectedHalaqohMembers stores its studentId, and that id is matched
 * against allStudents to resolve a StudentEntity. Save passes the group, the student and all field
 * values to submitSetoran, while close calls clearHalaqohGroupDetail.
 */
package com.quarario.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quarario.app.R
import com.quarario.app.data.HalaqohGroupUi
import com.quarario.app.data.HalaqohMemberUi
import com.quarario.app.data.StudentEntity

/**
 * Content of the setoran (recitation) card: group picker, member list of the picked group,
 * setoran detail fields and the save / close actions.
 */
@Composable
internal fun ColumnScope.AttendanceCardContent(
    selectedHalaqohMembers: State<List<HalaqohMemberUi>>,
    selectedSetoranStudentId: MutableState<String>,
    setoranSurah: MutableState<String>,
    setoranScore: MutableState<String>,
    setoranNote: MutableState<String>,
    setoranFollowUp: MutableState<String>,
    halaqohGroups: State<List<HalaqohGroupUi>>,
    selectedHalaqohGroupId: MutableState<String>,
    viewModel: AttendanceViewModel,
    allStudents: State<List<StudentEntity>>,
    setoranCategory: MutableState<String>,
    setoranGrade: MutableState<String>,
    setoranAyatFrom: MutableState<String>,
    setoranAyatTo: MutableState<String>,
    setoranPageFrom: MutableState<String>,
    setoranPageTo: MutableState<String>
) {
  Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
    Text(text = stringResource(R.string.attendance_setoran_title), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
    Text(text = stringResource(R.string.attendance_setoran_desc), color = Color(4285231744), style = MaterialTheme.typography.bodySmall)
    // Resolved on every recomposition by matching ids in the current group list. If the stored id
    // is empty or no longer present in the list, the result is null, which shows the pick-group
    // prompt and disables save.
    val selectedGroup = halaqohGroups.value.firstOrNull { it.id == selectedHalaqohGroupId.value }
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
      // Only the first eight groups are offered as chips
      for (group in halaqohGroups.value.take(8)) {
        // The view model call comes first, and any error it reports goes to setMessage. The
        // student id is then cleared because selectedStudent below is looked up in allStudents
        // rather than in the group's members. Without the reset, a student picked in the previous
        // group would keep save enabled for the new group.
        AssistChip(onClick = {
          viewModel.openHalaqohGroup(
            groupId = group.id,
            onError = {
              viewModel.setMessage(it)
            }
          )
          selectedHalaqohGroupId.value = group.id
          selectedSetoranStudentId.value = ""
        }, label = { Text(group.name) })
      }
    }
    // Also covers a selection whose group has dropped out of halaqohGroups, not only the case
    // where nothing has been picked yet.
    if (selectedGroup == null) {
      Text(text = stringResource(R.string.attendance_setoran_pick_group_first))
    } else {
      Text(text = stringResource(R.string.attendance_setoran_students_in_group, selectedGroup.name), color = Color(4281811281), fontWeight = FontWeight.SemiBold)
      // The fixed 180dp height bounds the lazy list, so a long member list scrolls inside this box
      // instead of pushing the detail fields further down the card.
      LazyColumn(modifier = Modifier.fillMaxWidth().height(180.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The highlight is chosen by comparing ids. The selected member is drawn SemiBold, and a
        // null weight leaves the Text default. Clicking only sets the id, so tapping the selected
        // member again does not deselect it.
        items(selectedHalaqohMembers.value) { member ->
          Text(
            text = member.studentName,
            modifier = Modifier.fillMaxWidth().clickable { selectedSetoranStudentId.value = member.studentId },
            fontWeight = if (member.studentId == selectedSetoranStudentId.value) FontWeight.SemiBold else null
          )
        }
      }
    }
    // A student is identified by its server id, else its id, else its local id
    val selectedStudent = allStudents.value.firstOrNull { student ->
      val key = student.serverId?.takeIf { !it.isBlank() }
        ?: student.id?.takeIf { !it.isBlank() }
        ?: student.localId.toString()
      // Example: serverId "" is blank and is skipped, so id "abc" becomes the key. If both are
      // null, localId 7 gives the key "7". A member's studentId must follow the same scheme,
      // otherwise no student matches and save stays disabled.
      key == selectedSetoranStudentId.value
    }
    // Each field writes the raw text straight back into its state. Nothing is validated or trimmed
    // while typing, so any string, including an empty one, reaches submitSetoran.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
      OutlinedTextField(value = setoranCategory.value, onValueChange = { setoranCategory.value = it }, modifier = Modifier.weight(1f), label = { Text(stringResource(R.string.attendance_setoran_category)) }, singleLine = true)
      OutlinedTextField(value = setoranGrade.value, onValueChange = { setoranGrade.value = it }, modifier = Modifier.weight(1f), label = { Text(stringResource(R.string.attendance_setoran_grade)) }, singleLine = true)
    }
    OutlinedTextField(value = setoranSurah.value, onValueChange = { setoranSurah.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.attendance_setoran_surah)) }, singleLine = true)
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
      // The ayat range, like the page range below, stays a string here and is passed on unparsed.
      // No check is made that the from value is less than or equal to the to value.
      OutlinedTextField(value = setoranAyatFrom.value, onValueChange = { setoranAyatFrom.value = it }, modifier = Modifier.weight(1f), label = { Text(stringResource(R.string.attendance_setoran_ayat_from)) }, singleLine = true)
      OutlinedTextField(value = setoranAyatTo.value, onValueChange = { setoranAyatTo.value = it }, modifier = Modifier.weight(1f), label = { Text(stringResource(R.string.attendance_setoran_ayat_to)) }, singleLine = true)
    }
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
      OutlinedTextField(value = setoranPageFrom.value, onValueChange = { setoranPageFrom.value = it }, modifier = Modifier.weight(1f), label = { Text(stringResource(R.string.attendance_setoran_page_from)) }, singleLine = true)
      OutlinedTextField(value = setoranPageTo.value, onValueChange = { setoranPageTo.value = it }, modifier = Modifier.weight(1f), label = { Text(stringResource(R.string.attendance_setoran_page_to)) }, singleLine = true)
    }
    OutlinedTextField(value = setoranScore.value, onValueChange = { setoranScore.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.attendance_setoran_score)) }, singleLine = true)
    // Note and follow-up are the only multi-line fields.
    OutlinedTextField(value = setoranNote.value, onValueChange = { setoranNote.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.attendance_setoran_note)) }, singleLine = false)
    OutlinedTextField(value = setoranFollowUp.value, onValueChange = { setoranFollowUp.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.attendance_setoran_follow_up)) }, singleLine = false)
    // Both a resolvable group and a resolvable student are required. Field contents play no part,
    // so save can be pressed with every text field empty.
    val enabled: Boolean = selectedGroup != null && selectedStudent != null
    Button(onClick = onClick@ {
      // The lambda captures this composition's selectedGroup and selectedStudent and repeats the
      // enabled check as a guard, returning without submitting if either value is null.
      val group = selectedGroup ?: return@onClick
      val student = selectedStudent ?: return@onClick
      viewModel.submitSetoran(
        groupId = group.id,
        student = student,
        category = setoranCategory.value,
        surah = setoranSurah.value,
        ayatFrom = setoranAyatFrom.value,
        ayatTo = setoranAyatTo.value,
        pageFrom = setoranPageFrom.value,
        pageTo = setoranPageTo.value,
        grade = setoranGrade.value,
        score = setoranScore.value.toDoubleOrNull(),
        note = setoranNote.value,
        followUp = setoranFollowUp.value
      )
    }, modifier = Modifier.fillMaxWidth(), enabled = enabled, colors = ButtonDefaults.buttonColors(containerColor = Color(4279149988), contentColor = Color.White), content = { Text(stringResource(R.string.attendance_setoran_save)) })
    // Only the view model is told to clear its group detail. selectedHalaqohGroupId and
    // selectedSetoranStudentId are left as they are, so whatever group the caller's state still
    // names stays selected here.
    OutlinedButton(onClick = {
      viewModel.clearHalaqohGroupDetail()
    }, modifier = Modifier.fillMaxWidth(), content = { Text(stringResource(R.string.attendance_setoran_close_group)) })
  }
}
