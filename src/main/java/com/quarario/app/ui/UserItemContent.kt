/*
 * Renders one user from a fixed list as a full-width outlined button inside a lazy list. Tapping
 * the button writes that user's username into the shared selection state and clears the selector
 * flag, so the choice and the closing happen in one click.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.quarario.app.data.AppUserRecord

private class UserItemContent(
    private val items: List<AppUserRecord>,
    private val selectedMusyrif: MutableState<String>,
    private val showMusyrifSelector: MutableState<Boolean>
) {

    @Composable
    fun LazyItemScope.Item(index: Int) {
        // The index must fall within items; an out-of-range index throws.
        val user = items[index]

        OutlinedButton(
            onClick = {
                selectedMusyrif.value = user.username
                showMusyrifSelector.value = false
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            // When fullName is blank, the label falls back to the username, so username "u1" is
            // shown as "u1 (@u1)".
            Text(
                "${user.fullName.ifBlank { user.username }} (@${user.username})"
            )
        }
    }
}
