/*
 * Fills a lazy column with one selectable row per musyrif candidate, each showing a radio button,
 * the display name and an @username caption. Tapping a row writes that username into the
 * selected-musyrif state and sets the show-selector state to false in the same click. Rows compare
 * against the selection ignoring letter case, so a stored value that differs only in case still
 * shows as selected.
 */
package com.quarario.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quarario.app.data.AppUserRecord

internal class MusyrifListContent(
    private val musyrifCandidates: List<AppUserRecord>,
    private val selectedMusyrifState: MutableState<String>,
    private val showMusyrifSelectorState: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        val musyrifCandidates = musyrifCandidates
        lazyColumn.items(
            count = musyrifCandidates.size,
            key = { index -> musyrifCandidates[index].username },
            contentType = { _ -> null }
        ) { index ->
            val selectedMusyrifState = selectedMusyrifState
            val showMusyrifSelectorState = showMusyrifSelectorState
            val musyrifCandidates = musyrifCandidates
            val user = musyrifCandidates[index]
            val selectedMusyrifName = selectedMusyrifState.value
            // For example, a selection of "ABC" marks the row for username "abc" as selected.
            val isSelected = selectedMusyrifName.equals(user.username, ignoreCase = true)
            // Falls back to the username when the full name is empty or only whitespace.
            val displayName = user.fullName.ifBlank { user.username }
            val username = user.username
            // An empty username gives no caption line.
            val caption = if (username.isNotEmpty()) "@$username" else null

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 44.dp)
                    .clickable {
                        selectedMusyrifState.value = username
                        showMusyrifSelectorState.value = false
                    }
                    .padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With onClick set to null, the row's clickable handles every tap and the radio
                // button only reflects isSelected.
                RadioButton(selected = isSelected, onClick = null)
                Column(modifier = Modifier.padding(start = 4.dp)) {
                    Text(displayName)
                    if (caption != null) {
                        Text(
                            text = caption,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }
        }
    }
}
