/*
 * Builds the body of the halaqoh group settings card as one padded, evenly spaced column. From top
 * to bottom it holds a title, six labelled text fields each showing a fixed value, a teacher-pick
 * button, a heading, one button per student name, and a save button. Each student row's label
 * comes from HalaqohStudentButtonContent, and the save button takes the shared
 * HalaqohSettingNoOpClick object.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.HalaqohSettingCardContent(students: List<String>) {
    // The 12dp padding wraps the whole form. spacedBy puts an 8dp gap between every pair of
    // children, so no child needs its own margin.
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            text = "Setting Group Halaqoh",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium
        )
        OutlinedTextField(
            value = "Halaqoh Umar",
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Nama Group") }
        )
        OutlinedTextField(
            value = "Tahfidz",
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Jenis") }
        )
        OutlinedTextField(
            value = "ust_fulan",
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Ustadz") }
        )
        OutlinedButton(
            onClick = {},
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Pilih Ustadz")
        }
        OutlinedTextField(
            value = "JUZ",
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Satuan Target") }
        )
        OutlinedTextField(
            value = "1",
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Target") }
        )
        OutlinedTextField(
            value = "Semester 1",
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Periode") }
        )
        Text(
            text = "Pilih Siswa Anggota Group",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelMedium
        )
        // Adds one full-width button per entry, in list order. An empty list leaves only the
        // heading above the save button, and duplicate names give duplicate rows.
        for (name in students) {
            OutlinedButton(
                onClick = {},
                modifier = Modifier.fillMaxWidth()
            ) {
                // The button's content lambda has a RowScope receiver, which is what allows the
                // RowScope extension to be called here.
                HalaqohStudentButtonContent(name)
            }
        }
        // Passes the single HalaqohSettingNoOpClick instance rather than a new lambda, so the same
        // onClick object is given on every recomposition.
        Button(onClick = HalaqohSettingNoOpClick) {
            Text("Simpan")
        }
    }
}
