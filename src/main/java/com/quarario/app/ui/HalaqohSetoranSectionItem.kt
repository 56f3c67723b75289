/*
 * Renders one lazy-list item: a surface-coloured card holding a setoran entry form. The form lists
 * the halaqoh groups as chips and the given members as full-width buttons, then shows a row of
 * text fields and two action buttons. Data flows one way only. Both lists are read on each
 * composition, and nothing is written back, because every click handler and value-change callback
 * here is empty. The function extends LazyItemScope, so it can only be called from inside a lazy
 * list's item content.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quarario.app.data.HalaqohGroupUi
import com.quarario.app.data.HalaqohMemberUi

/**
 * Both lists are used exactly as passed. Members are not filtered by group here, so the caller
 * decides which members belong to the group named in the heading.
 */
@Composable
fun LazyItemScope.HalaqohSetoranSectionItem(
    groups: List<HalaqohGroupUi>,
    members: List<HalaqohMemberUi>
) {
    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text("Input Setoran Tahfidz/Tahsin", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Chips are laid out in a plain Row, one per group, in list order. A name longer
                // than 6 characters is shortened to its first 3 and last 3 characters, followed by
                // the active count. For example, "Tahfidz A" with 3 active members becomes "Tah..z
                // A (3)". A name of 6 characters or fewer, such as "Umar", is shown whole and
                // without any count.
                groups.forEach { ui ->
                    AssistChip(
                        onClick = { },
                        label = {
                            val count = ui.activeCount
                            val label = if (ui.name.length > 6) "${ui.name.take(3)}..${ui.name.takeLast(3)} ($count)" else ui.name
                            Text(label, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    )
                }
            }
            // The groups list must not be empty, because first() throws NoSuchElementException on
            // an empty list. The heading always names the first group, whichever chip is tapped.
            Text("Siswa di group ${groups.first().name}", fontWeight = FontWeight.SemiBold)
            members.forEach { ui ->
                OutlinedButton(onClick = { }, modifier = Modifier.fillMaxWidth()) {
                    // The name, nisn and subtitle are built as one AnnotatedString. Each
                    // ParagraphStyle range sets its own line height, and the subtitle is also
                    // drawn at 10sp, so it sits tighter and smaller under the name.
                    Text(buildAnnotatedString {
                        append(ui.name)
                        withStyle(ParagraphStyle(lineHeight = 12.sp)) {
                            append("\n${ui.nisn}")
                        }
                        withStyle(ParagraphStyle(lineHeight = 11.sp)) {
                            withStyle(SpanStyle(fontSize = 10.sp)) { append(ui.subtitle) }
                        }
                    })
                }
            }
            // Each field's value is a literal and its onValueChange discards the input. The field
            // therefore keeps showing this text whatever the user types.
            OutlinedTextField(
                value = "TAHFIDZ",
                onValueChange = { },
                label = { Text("Category (dari Group Tahfidz/Tahsin)") },
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(value = "Al-Baqarah", onValueChange = { }, label = { Text("Surah") }, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = "1", onValueChange = { }, label = { Text("Dari Ayat") }, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = "5", onValueChange = { }, label = { Text("Sampai Ayat") }, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = "A", onValueChange = { }, label = { Text("Grade") }, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = "92", onValueChange = { }, label = { Text("Score") }, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = "Lancar", onValueChange = { }, label = { Text("Status") }, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = "Murajaah", onValueChange = { }, label = { Text("Jenis") }, modifier = Modifier.fillMaxWidth())
            Button(onClick = { }) { Text("Simpan Setoran (Sync)") }
            Button(onClick = { }) { Text("Batalkan Edit") }
        }
    }
}
