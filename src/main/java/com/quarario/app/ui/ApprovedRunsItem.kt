/*
 * Renders one lazy-list item: a collapsible card for approved payroll runs. Its subtitle shows how
 * many runs there are, and whether it is open comes from the caller-owned approvedRunsExpanded
 * state. Paying is left to the caller, which receives the chosen run's payrollRunId through
 * onPayPayrollRun.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.quarario.app.R

/**
 * The expanded state is passed in rather than created here, so toggling it also updates every
 * other reader of the same MutableState.
 */
internal class ApprovedRunsItem(
    private val approvedRuns: List<PayrollRunUi>,
    private val approvedRunsExpanded: MutableState<Boolean>,
    private val onPayPayrollRun: (String) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        PayrollRunSectionCard(
            title = stringResource(R.string.salary_section_payroll_approved),
            subtitle = stringResource(R.string.salary_section_payroll_approved_subtitle, approvedRuns.size),
            expanded = readApprovedRunsExpanded(approvedRunsExpanded),
            onToggle = ToggleApprovedRunsExpanded(approvedRunsExpanded),
        ) {
            // An empty list shows a placeholder message instead of rows, so an expanded card still
            // has a body.
            if (approvedRuns.isEmpty()) {
                Text(
                    stringResource(R.string.salary_empty_payroll_approved),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
// Each row's lambda captures its own run, so tapping the row for run "R7" calls
// onPayPayrollRun("R7").
approvedRuns.forEach { run ->
                    PayrollRunRow(
                        run = run,
                        actionLabel = stringResource(R.string.salary_action_pay),
                        onAction = { onPayPayrollRun(run.payrollRunId) },
                    )
                }
            }
        }
    }
}
