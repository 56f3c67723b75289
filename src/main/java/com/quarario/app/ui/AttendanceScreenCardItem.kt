/*
 * Renders one lazy-list item: a card where the user fills in a halaqoh group's details, ticks its
 * students and triggers a save. Every field reads and writes a MutableState handed in by the
 * caller, so the caller owns all form state and this card only displays and edits it. The student
 * selection is held as one pipe-separated string of stableStudentKey values, which the checkbox
 * list parses and rewrites on each toggle. The save button's click handler comes from
 * SaveHalaqohGroupAction, built from the same state holders plus musyrifCandidates and viewModel.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.quarario.app.R
import com.quarario.app.data.AppUserRecord
import com.quarario.app.data.StudentEntity

/**
 * نداءات مساعدة كـ Composable للحصول على نصوص الواجهة من ملف الموارد.
 * كل دالة هنا تُرجع نص مترجم يُستخدم في عناصر الإدخال والأزرار داخل هذا الكارد.
 */
@Composable private fun attendanceLabel17() = stringResource(R.string.attendance_halaqoh_group_hint)
/**
 * Each wrapper calls stringResource, which is itself composable, so these wrappers can only be
 * invoked during composition; here they run inside the label and button content lambdas.
 */
@Composable private fun attendanceLabel18() = stringResource(R.string.attendance_halaqoh_level_hint)
@Composable private fun attendanceLabel19() = stringResource(R.string.attendance_halaqoh_musyrif)
/**
 * This text labels the toggle button for the musyrif picker, not a text field.
 */
@Composable private fun attendanceLabel20() = stringResource(R.string.attendance_halaqoh_select_musyrif)
@Composable private fun attendanceLabel21() = stringResource(R.string.attendance_halaqoh_target_type_hint)
@Composable private fun attendanceLabel22() = stringResource(R.string.attendance_halaqoh_target_value_hint)
@Composable private fun attendanceLabel23() = stringResource(R.string.attendance_halaqoh_period_hint)
@Composable private fun attendanceLabel24() = stringResource(R.string.attendance_halaqoh_notes)
@Composable private fun attendanceLabel25() = stringResource(R.string.attendance_halaqoh_save)

/**
 * عنصر قائمة يحتوي كارد كامل لإعداد الحلقة.
 * الوظيفة: يعرض حقول إدخال لإدخال بيانات الحلقة، قائمة اختيار الطلاب، زر حفظ الحلقة.
 * المتغيرات التي تُحدّث حالة الواجهة تُمرر من شاشة الحضور والغياب.
 */
@Composable
internal fun LazyItemScope.AttendanceScreenCardItem(
    halaqohGroupName: MutableState<String>,
    halaqohLevel: MutableState<String>,
    selectedMusyrif: MutableState<String>,
    showMusyrifSelector: MutableState<Boolean>,
    halaqohTargetType: MutableState<String>,
    halaqohTargetValue: MutableState<String>,
    halaqohPeriod: MutableState<String>,
    halaqohNotes: MutableState<String>,
    allStudents: State<List<StudentEntity>>,
    selectedGroupStudentIdsRaw: MutableState<String>,
    musyrifCandidates: List<AppUserRecord>,
    viewModel: AttendanceViewModel
) {
    // The container uses the theme's surfaceVariant at 35% opacity, so the card's tint follows the
    // active color scheme while staying lighter than a plain card.
    Card(
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f)
        )
    ) {
        // The fields below wrap their change lambdas in remember keyed on the state object, so the
        // same lambda is reused across recompositions until the caller passes a different
        // MutableState; typing only replaces that state's value.
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // عنوان Card إعداد الحلقة
            Text(
                text = stringResource(R.string.attendance_halaqoh_setting_title),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold
            )
            // The description uses a fixed gray instead of a theme color, so it looks the same
            // under light and dark schemes.
            Text(
                text = stringResource(R.string.attendance_halaqoh_setting_desc),
                style = MaterialTheme.typography.bodySmall,
                color = Color(0xFF6B7280)
            )

            // حقل إدخال: اسم الحلقة
            OutlinedTextField(
                value = halaqohGroupName.value,
                onValueChange = remember(halaqohGroupName) { { single: String -> halaqohGroupName.value = single } },
                label = { Text(attendanceLabel17()) },
                modifier = Modifier.fillMaxWidth()
            )

            // حقل إدخال: مستوى/فصل الحلقة
            OutlinedTextField(
                value = halaqohLevel.value,
                onValueChange = remember(halaqohLevel) { { single: String -> halaqohLevel.value = single } },
                label = { Text(attendanceLabel18()) },
                modifier = Modifier.fillMaxWidth()
            )

            // حقل إدخال: معرّف المشرف المختار
            OutlinedTextField(
                value = selectedMusyrif.value,
                onValueChange = remember(selectedMusyrif) { { single: String -> selectedMusyrif.value = single } },
                label = { Text(attendanceLabel19()) },
                modifier = Modifier.fillMaxWidth()
            )

            // زر لإظهار/إخفاء قائمة اختيار المشرف
            OutlinedButton(
                onClick = remember(showMusyrifSelector) { { showMusyrifSelector.value = !showMusyrifSelector.value } },
                modifier = Modifier.fillMaxWidth()
            ) {
                // The click only flips showMusyrifSelector; this card draws nothing from that
                // flag, so what appears depends on whoever reads it from the shared state, and the
                // musyrif can still be typed straight into the field above.
                Text(attendanceLabel20())
            }

            // حقل إدخال: نوع الهدف
            OutlinedTextField(
                value = halaqohTargetType.value,
                onValueChange = remember(halaqohTargetType) { { single: String -> halaqohTargetType.value = single } },
                label = { Text(attendanceLabel21()) },
                modifier = Modifier.fillMaxWidth()
            )

            // حقل إدخال: قيمة الهدف
            OutlinedTextField(
                value = halaqohTargetValue.value,
                onValueChange = remember(halaqohTargetValue) { { single: String -> halaqohTargetValue.value = single } },
                label = { Text(attendanceLabel22()) },
                modifier = Modifier.fillMaxWidth()
            )

            // حقل إدخال: فترة الحلقة
            OutlinedTextField(
                value = halaqohPeriod.value,
                onValueChange = remember(halaqohPeriod) { { single: String -> halaqohPeriod.value = single } },
                label = { Text(attendanceLabel23()) },
                modifier = Modifier.fillMaxWidth()
            )

            // حقل إدخال: ملاحظات إضافية
            OutlinedTextField(
                value = halaqohNotes.value,
                onValueChange = remember(halaqohNotes) { { single: String -> halaqohNotes.value = single } },
                label = { Text(attendanceLabel24()) },
                modifier = Modifier.fillMaxWidth()
            )

            // عنوان قسم اختيار الطلاب
            Text(
                text = stringResource(R.string.attendance_halaqoh_pick_students),
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold
            )

            // قائمة طلاب مع خانات اختيار (checkbox) لتحديد طلاب الحلقة
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(180.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Rows are keyed by stableStudentKey so Compose keeps each row's identity when the
                // list changes; LazyColumn requires these keys to be unique and throws on a
                // repeated one. Each row reparses the whole raw selection string, and splitting on
                // | while dropping blank parts turns s1||s2 into the set {s1, s2}.
                items(allStudents.value, key = { it.stableStudentKey }) { student ->
                    val ids = selectedGroupStudentIdsRaw.value
                        .split("|")
                        .filter { it.isNotBlank() }
                        .toSet()
                    // Membership is an exact match against whole segments, so a row keyed s1 is
                    // not checked when only s12 is stored.
                    val checked = ids.contains(student.stableStudentKey)
                    // Toggling copies the set parsed for this row and writes it back joined with
                    // |: with s1|s2 stored, checking s3 gives s1|s2|s3, and unchecking s1 then
                    // gives s2|s3. Because the copy is an insertion-ordered set, existing order is
                    // kept while duplicate or blank segments from the old string are dropped on
                    // the first toggle.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // اختيار/إلغاء اختيار: عند تغيّر قيمة الخانة نحدّث المتغيّر الخام لمعرفات الطلاب المختارة.
                        Checkbox(
                            checked = checked,
                            onCheckedChange = {
                                share ->
                                val next = ids.toMutableSet()
                                if (share) next.add(student.stableStudentKey) else next.remove(student.stableStudentKey)
                                selectedGroupStudentIdsRaw.value = next.joinToString("|")
                            }
                        )
                        // عرض اسم الطالب كنص بجانب الخانة
                        Text(text = student.nama)
                    }
                }
            }

            // زر حفظ الحلقة: يسحب البيانات من المتغيّرات الحالية ويستدعي الحفظ في الـ ViewModel
            Button(
                onClick = SaveHalaqohGroupAction(
                    musyrifCandidates, viewModel, selectedMusyrif, selectedGroupStudentIdsRaw, halaqohGroupName, halaqohLevel,
                    allStudents, halaqohTargetType, halaqohTargetValue, halaqohPeriod, halaqohNotes
                ),
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF0EA5A4),
                    contentColor = Color.White
                )
            ) {
                // This is the label for the save button. Its onClick saves the group from the text
                // fields, the chosen musyrif and the checked students.
                Text(attendanceLabel25())
            }
        }
    }
}
