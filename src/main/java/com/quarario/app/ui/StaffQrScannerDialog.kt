package com.quarario.app.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.journeyapps.barcodescanner.CompoundBarcodeView
import com.quarario.app.R
import com.quarario.app.data.AppUserRecord
import com.quarario.app.data.TeacherAttendanceStatus
import com.quarario.app.data.TeacherAttendanceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/** A repeat of the last code within this time is the same card held in front of the camera. */
private const val QR_REPEAT_WINDOW_MS = 3_000L

/**
 * The staff QR scanner: the camera's preview with the front/back choice. Each staff card's code
 * (written by the cocard export) records its holder's check-in; the last result shows below.
 */
@Composable
internal fun StaffQrScannerDialog(
    viewModel: FinanceViewModel,
    state: FinanceUiState,
    showQrScannerDialog: MutableState<Boolean>,
    selectedQrCameraName: MutableState<String>,
    hasFrontQrCamera: Boolean,
    hasBackQrCamera: Boolean,
    localStatusMessage: MutableState<String?>
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isQrScanSubmitting = remember { IsQrScanSubmittingState() }
    val lastHandledQrRaw = remember { LastHandledQrRawState() }
    val lastHandledQrAtMs = remember { LastHandledQrAtMsState() }
    val scannerView = remember { mutableStateOf<CompoundBarcodeView?>(null) }
    val selectedCamera = StaffQrCameraOption.entries.firstOrNull { it.name == selectedQrCameraName.value } ?: StaffQrCameraOption.FRONT
    val onQrDetected = remember(state.schoolUsers, state.schoolId) {
        { raw: String ->
            handleStaffQrScan(raw, context, scope, viewModel, state.schoolUsers, state.schoolId, isQrScanSubmitting, lastHandledQrRaw, lastHandledQrAtMs, localStatusMessage)
        }
    }
    val barcodeCallback = QrBarcodeCallback(onQrDetected)
    val onCameraSelected: (StaffQrCameraOption) -> Unit = { selectedQrCameraName.value = it.name }
    QrScannerDisposable(scannerView)
    AlertDialog(
        onDismissRequest = { showQrScannerDialog.value = false },
        title = { Text(stringResource(R.string.staff_qr_dialog_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.staff_qr_dialog_desc), style = MaterialTheme.typography.bodySmall)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    if (hasFrontQrCamera) {
                        FilterChip(selected = selectedCamera == StaffQrCameraOption.FRONT, onClick = FrontCameraSelected(onCameraSelected), label = { Text(stringResource(R.string.staff_qr_camera_front)) })
                    }
                    if (hasBackQrCamera) {
                        FilterChip(selected = selectedCamera == StaffQrCameraOption.BACK, onClick = BackCameraSelected(onCameraSelected), label = { Text(stringResource(R.string.staff_qr_camera_back)) })
                    }
                }
                AndroidView(
                    factory = QrCameraViewFactory(selectedCamera, barcodeCallback, scannerView),
                    update = QrViewSetup(context, selectedCamera, barcodeCallback, scannerView),
                    modifier = Modifier.fillMaxWidth().height(240.dp)
                )
                Text(localStatusMessage.value ?: stringResource(R.string.staff_qr_prompt), style = MaterialTheme.typography.bodySmall)
            }
        },
        confirmButton = { TextButton(onClick = { showQrScannerDialog.value = false }) { Text(stringResource(R.string.attendance_action_cancel)) } }
    )
}

/**
 * One decoded code. While a scan is being saved, and for a repeat of the last code within
 * [QR_REPEAT_WINDOW_MS], nothing happens. A code is a card of this organisation when it is the
 * card's JSON (`username`, `nama`, `akunid`) with this organisation's id and a known username; its
 * holder's check-in is then saved now, with the QR scan as its place.
 */
internal fun handleStaffQrScan(
    raw: String,
    context: Context,
    scope: CoroutineScope,
    viewModel: FinanceViewModel,
    schoolUsers: List<AppUserRecord>,
    schoolId: String,
    isQrScanSubmitting: MutableState<Boolean>,
    lastHandledQrRaw: MutableState<String>,
    lastHandledQrAtMs: MutableState<Long>,
    localStatusMessage: MutableState<String?>
) {
    val now = System.currentTimeMillis()
    if (isQrScanSubmitting.value) return
    if (raw == lastHandledQrRaw.value && now - lastHandledQrAtMs.value < QR_REPEAT_WINDOW_MS) return
    lastHandledQrRaw.value = raw
    lastHandledQrAtMs.value = now
    val card = runCatching { JSONObject(raw) }.getOrNull()
    val username = card?.optString("username").orEmpty().trim()
    val user = schoolUsers.firstOrNull { it.username.trim().equals(username, ignoreCase = true) }
    if (card == null || card.optString("akunid") != schoolId || user == null) {
        localStatusMessage.value = context.getString(R.string.staff_qr_invalid)
        return
    }
    isQrScanSubmitting.value = true
    scope.launch {
        try {
            val result = viewModel.submitStaffAttendanceResult(
                user.fullName, user.username, user.role.name, schoolId, TeacherAttendanceStatus.PRESENT, TeacherAttendanceType.CHECK_IN,
                "", 0.0, 0.0, "QR", "", now
            )
            localStatusMessage.value = if (result.success) "${context.getString(R.string.staff_qr_attendance_sent)} ${user.fullName}"
            else result.message.ifBlank { context.getString(R.string.staff_qr_process_failed) }
        } catch (error: Exception) {
            localStatusMessage.value = context.getString(R.string.staff_qr_process_failed)
        } finally {
            isQrScanSubmitting.value = false
        }
    }
}
