/*
 * Draws a staff attendance control card in Jetpack Compose: a header with a refresh button,
 * last-updated and sync-status lines, date-range and search fields, and a scrolling row of
 * quick-filter chips. The caller owns the MutableState holders; the card reads them and writes
 * each edit straight back, so the caller sees changes on recomposition rather than through
 * callbacks. Refresh is the only callback, and pressing it also stamps lastUpdatedAtMs.
 */
package com.quarario.app.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quarario.app.R

/**
 * The plain Long and Int values are a snapshot fixed when the instance is built, while the
 * MutableState fields stay live and are shared with the caller.
 */
internal class StaffAttendanceCardContent(
    private val lastSyncAtMs: Long,
    private val syncPendingCount: Int,
    private val searchQuery: MutableState<String>,
    private val onRefresh: () -> Unit,
    private val lastUpdatedAtMs: MutableState<Long>,
    private val dateFrom: MutableState<String>,
    private val dateTo: MutableState<String>,
    private val selectedFilter: MutableState<String>,
) {
    /**
     * Being an extension operator on ColumnScope, the card can only be invoked from inside a
     * ColumnScope.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.staff_control_data),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                )
                // The stamp is set only after onRefresh returns, so if onRefresh throws, the label
                // keeps its old time.
                TextButton(onClick = { onRefresh().also { lastUpdatedAtMs.value = System.currentTimeMillis() } }) {
                    Text(stringResource(R.string.btn_refresh))
                }
            }

            Text(
                text = stringResource(R.string.staff_last_updated, lastUpdatedAtMs.value.toDateTimeLabel()),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Any lastSyncAtMs of zero or below shows "-" instead of a formatted time, so 0L means
            // no sync has been recorded; syncPendingCount is passed as is.
            Text(
                text = stringResource(R.string.staff_sync_info, if (lastSyncAtMs > 0L) lastSyncAtMs.toDateTimeLabel() else "-", syncPendingCount),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each keystroke is stored as raw text with no parsing or checks here, so partial
                // or malformed dates reach dateFrom and dateTo unchanged.
                OutlinedTextField(
                    value = dateFrom.value,
                    onValueChange = { value -> dateFrom.value = value },
                    modifier = Modifier.weight(1f),
                    label = { Text(stringResource(R.string.label_date_from)) },
                    singleLine = true,
                )
                OutlinedTextField(
                    value = dateTo.value,
                    onValueChange = { value -> dateTo.value = value },
                    modifier = Modifier.weight(1f),
                    label = { Text(stringResource(R.string.label_date_to)) },
                    singleLine = true,
                )
            }

            OutlinedTextField(
                value = searchQuery.value,
                onValueChange = { value -> searchQuery.value = value },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.staff_search_placeholder)) },
                singleLine = true,
            )

            // Horizontal scrolling keeps all five chips reachable when their combined width is
            // wider than the screen.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Only the fixed keys are written to selectedFilter, and the localized labels are
                // just displayed, so code that reads the filter must match these exact strings.
                val quickFilters = listOf(
                    "HARI_INI" to stringResource(R.string.staff_filter_today),
                    "SEMUA" to stringResource(R.string.staff_filter_all),
                    "TELAT" to stringResource(R.string.staff_filter_late),
                    "BELUM_ABSEN" to stringResource(R.string.staff_attendance_absent_title),
                    "AKTIVITAS" to stringResource(R.string.staff_filter_activity),
                )
                // A chip shows as selected only when the state equals its key exactly, so a value
                // outside this list selects no chip. Tapping a chip that is already selected keeps
                // it selected, so none can be turned off from here.
                quickFilters.forEach { (key, label) ->
                    FilterChip(
                        selected = selectedFilter.value == key,
                        onClick = { selectedFilter.value = key },
                        label = { Text(label) },
                    )
                }
            }
        }
    }
}
