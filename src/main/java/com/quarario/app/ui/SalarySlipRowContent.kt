/*
 * Renders one salary slip as a block: a title built from the staff name and period key, the total
 * received, and a row of four text buttons. The click handler for each button comes from an action
 * factory. Each factory takes the slip plus MutableState holders that the caller passes in.
 * Opening the detail, editing, confirming deletion and exporting therefore all work through state
 * that the caller owns, not this row.
 */
package com.quarario.app.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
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
import com.quarario.app.data.TeacherAttendanceRecord
import kotlinx.coroutines.CoroutineScope

/**
 * Holds no state of its own and only passes its parameters on to string resources and the action
 * factories.
 */
@Composable
fun ColumnScope.SalarySlipRowContent(
    slip: SalarySlipServerUi,
    showSlipDetail: MutableState<SalarySlipServerUi?>,
    editingSlip: MutableState<SalarySlipServerUi?>,
    draftTargetUsername: MutableState<String>,
    showAddSlipDialog: MutableState<Boolean>,
    confirmDeleteSlip: MutableState<SalarySlipServerUi?>,
    scope: CoroutineScope,
    staffAttendance: List<TeacherAttendanceRecord>,
    context: Context,
    schoolId: String,
    currentUserName: String,
    exportedPdfAction: MutableState<ExportedReportFile?>
) {
    Column(
        modifier = Modifier.padding(6.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp)
    ) {
        Text(
            text = stringResource(R.string.salary_slip_row_title, slip.staffName, slip.periodKey),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium
        )
        // The gajiBersih amount goes through toRupiah before it is inserted into the string
        // resource.
        Text(
            text = stringResource(R.string.salary_total_received, slip.gajiBersih.toRupiah()),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge
        )

        // With Alignment.Top, the buttons line up at their tops even if one label wraps onto more
        // lines.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            TextButton(onClick = SalaryDashboardOpenSlipAction(slip, showSlipDetail)) { DetailButtonLabel() }
            TextButton(onClick = SalaryDashboardEditSlipAction(slip, editingSlip, draftTargetUsername, showAddSlipDialog)) {
                EditButtonLabel()
            }
            // Deleting is only possible for slips that belong to a payroll run
            TextButton(
                onClick = SalaryDashboardDeleteSlipAction(slip, confirmDeleteSlip),
                enabled = slip.payrollRunId.isNotBlank()
            ) { DeleteButtonLabel() }
            // Export is the only action that receives the coroutine scope, the staff attendance
            // list, the context, the school id, the user name and the exportedPdfAction holder.
            TextButton(onClick = SalaryDashboardExportSlipAction(scope, staffAttendance, slip, context, schoolId, currentUserName, exportedPdfAction)) {
                ExportButtonLabel()
            }
        }
    }
}
