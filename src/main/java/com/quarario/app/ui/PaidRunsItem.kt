/*
 * Renders the lazy-list card for paid payroll runs, with their count in the subtitle and a
 * placeholder message when the list is empty. Unlike the approved section, its rows get a blank
 * action label and a handler that does nothing.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.quarario.app.R

internal class PaidRunsItem(
    private val paidRuns: List<PayrollRunUi>,
    private val paidRunsExpanded: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        PayrollRunSectionCard(
            title = stringResource(R.string.salary_section_payroll_paid),
            subtitle = stringResource(R.string.salary_section_payroll_paid_subtitle, paidRuns.size),
            expanded = readPaidRunsExpanded(paidRunsExpanded),
            onToggle = { setPaidRunsExpanded(paidRunsExpanded, !readPaidRunsExpanded(paidRunsExpanded)) },
        ) {
            if (paidRuns.isEmpty()) {
                Text(
                    stringResource(R.string.salary_empty_payroll_paid),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
paidRuns.forEach { run ->
                    PayrollRunRow(
                        run = run,
                        actionLabel = "",
                        onAction = {},
                    )
                }
            }
        }
    }
}
