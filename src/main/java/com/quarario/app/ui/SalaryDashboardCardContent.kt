/*
 * Renders the salary period section of a dashboard card: a title, three period mode buttons, two
 * read-only date fields and, in monthly mode only, a month label. Every value lives in a
 * MutableState owned by the caller, so button clicks and date picks update the caller's state, and
 * the resulting recomposition redraws this section. The date fields ignore typed input; their
 * values arrive through date picker callbacks instead. In monthly mode the composable also writes
 * a key derived from the start date back into periodKey while composing.
 */
package com.quarario.app.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quarario.app.R

/**
 * Declared on ColumnScope, so it can only be called inside a Column, such as a card body; it still
 * wraps its own content in a separate padded Column.
 */
@Composable
internal fun ColumnScope.SalaryDashboardCardContent(
    periodMode: MutableState<SlipPeriodMode>,
    periodStartDate: MutableState<String>,
    context: Context,
    periodEndDate: MutableState<String>,
    periodKey: MutableState<String>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Text(
            text = stringResource(id = R.string.salary_period_title),
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // remember with no keys keeps one action instance across recompositions, so onClick
            // stays the same object; it also keeps the periodMode captured on first composition,
            // and the same holds for the other two buttons.
            TextButton(
                onClick = remember { SelectMonthlyPeriodAction(periodMode) },
                modifier = Modifier.weight(1f)
            ) {
                Text(stringResource(id = R.string.salary_period_mode_monthly))
            }
            TextButton(
                onClick = remember { SelectWeeklyPeriodAction(periodMode) },
                modifier = Modifier.weight(1f)
            ) {
                Text(stringResource(id = R.string.salary_period_mode_weekly))
            }
            TextButton(
                onClick = remember { SelectRangePeriodAction(periodMode) },
                modifier = Modifier.weight(1f)
            ) {
                Text(stringResource(id = R.string.salary_period_mode_custom))
            }
        }

        // onValueChange does nothing and readOnly is true, so typing never changes the start date;
        // tapping runs the clickable below, which opens a picker seeded with the current start
        // value.
        OutlinedTextField(
            value = periodStartDate.value,
            onValueChange = IgnorePeriodStartDateChange,
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp)
                .clickable { context.openDatePicker(periodStartDate.value, PeriodStartDateChangedAction(periodStartDate)) },
            readOnly = true,
            textStyle = MaterialTheme.typography.bodySmall,
            label = { Text(text = stringResource(id = R.string.salary_period_start_label)) },
            singleLine = true
        )

        // Works like the start field, except that the click handler is an OpenPeriodEndDatePicker
        // object rather than an inline lambda, and it is built anew on each composition.
        OutlinedTextField(
            value = periodEndDate.value,
            onValueChange = IgnorePeriodEndDateChange,
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp)
                .clickable(onClick = OpenPeriodEndDatePicker(periodEndDate, context)),
            readOnly = true,
            textStyle = MaterialTheme.typography.bodySmall,
            label = { Text(text = stringResource(id = R.string.salary_period_end_label)) },
            singleLine = true
        )

        // Only monthly mode derives and shows a key; weekly and custom modes leave periodKey at
        // whatever value it last held. take(7) keeps a start string shorter than seven characters
        // whole.
        if (periodMode.value == SlipPeriodMode.MONTHLY) {
            // Monthly periods are keyed by the first seven characters of the start date
            periodKey.value = periodStartDate.value.take(7)
            // The string resource gets periodKey as its format argument, so the label shows the
            // key derived just above.
            Text(
                text = stringResource(id = R.string.salary_period_month_value, periodKey.value),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
