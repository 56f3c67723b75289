/*
 * Shows the pending-status option's caption in a row, using a selected-variant string while the
 * shared status state holds PENDING.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.quarario.app.R

internal class PendingStatusLabel(
    private val selectedStatus: MutableState<String>
) {
    /**
     * Reading selectedStatus.value here makes this composable recompose whenever a status action
     * writes a new value.
     */
    @Composable
    fun RowScope.invoke() {
        Text(
            text = stringResource(
                if (selectedStatus.value == "PENDING") {
                    R.string.user_access_status_pending_selected
                } else {
                    R.string.user_access_status_pending
                }
            )
        )
    }
}
