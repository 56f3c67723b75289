/*
 * Returns an action that closes the add-activity-kind dialog by clearing its visibility flag and
 * nothing else.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun HideActivityKindDialog(
    showAddActivityKindDialog: MutableState<Boolean>,
): () -> Unit = {
    showAddActivityKindDialog.value = false
}
