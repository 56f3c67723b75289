/*
 * Lets the user pick an .xlsx spreadsheet and pass it to the repository for a student import, or
 * save a CSV export of students to a new document they choose. StudentImportScreen holds all the
 * state: the chosen Uri, the import and export busy flags, the last summary and the last error. It
 * also owns both activity-result launchers and passes plain values and callbacks down to
 * StudentImportContent, which only renders them. Each long operation runs in the composition's
 * coroutine scope. It sets its busy flag first, turns any thrown exception into errorMessage, and
 * clears the flag afterward. A file must be picked before Import becomes enabled.
 */
package com.quarario.app.ui

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.quarario.app.data.StudentImportSummary
import com.quarario.app.data.StudentRepository
import com.quarario.app.ui.theme.CybertrenTheme
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StudentImportScreen(
    repository: StudentRepository,
    onBack: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Null means no file is chosen. The Import button learns this only through the text derived
    // from it at the StudentImportContent call.
    var selectedFileUri by remember { mutableStateOf<Uri?>(null) }
    var isImporting by remember { mutableStateOf(false) }
    var isExporting by remember { mutableStateOf(false) }
    var result by remember { mutableStateOf<StudentImportSummary?>(null) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // OpenDocument hands back null when the user cancels, and that null is stored too, which
    // clears the previous choice and disables Import. The old summary and error are also cleared,
    // so what is shown never belongs to a different file.
    val filePickerLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        selectedFileUri = uri
        result = null
        errorMessage = null
    }

    // The user picks the save location and name. A null Uri means the picker was cancelled, so
    // nothing runs and no flag changes.
    val exportFileLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("text/csv")
    ) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            isExporting = true
            errorMessage = null
            // runCatching covers both building the CSV and writing it. When openOutputStream
            // returns null, the elvis branch throws, so that case reaches the same onFailure path.
            // use closes the writer and the stream beneath it after the write.
            runCatching {
                val csv = repository.exportStudentsToCsv()
                context.contentResolver.openOutputStream(uri)?.bufferedWriter(Charsets.UTF_8)
                    ?.use { writer -> writer.write(csv) }
                    ?: throw IllegalStateException("File export tidak dapat dibuka.")
            }.onFailure { exception ->
                errorMessage = exception.message ?: "Gagal mengekspor CSV siswa."
            }
            // Runs after both success and failure, so the export button is always re-enabled.
            isExporting = false
        }
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("Import Data Siswa") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
                windowInsets = WindowInsets.statusBars
            )
        }
    ) { innerPadding ->
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The placeholder text also acts as the "no file" signal: StudentImportContent
            // compares against this exact literal, so the two strings must stay identical. Import
            // is offered only the xlsx MIME type. The export name uses a yyyyMMdd_HHmmss stamp
            // formatted with Locale.US, so its digits stay ASCII whatever the device locale is.
            StudentImportContent(
                selectedFileText = selectedFileUri?.toString() ?: "Belum ada file dipilih",
                isImporting = isImporting,
                isExporting = isExporting,
                result = result,
                errorMessage = errorMessage,
                onPickFile = {
                    filePickerLauncher.launch(
                        arrayOf(
                            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                        )
                    )
                },
                onExport = {
                    val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
                    exportFileLauncher.launch("data_siswa_$timestamp.csv")
                },
                onImport = {
                    selectedFileUri?.let { uri ->
                        scope.launch {
                            isImporting = true
                            // Clearing before the call stops an earlier summary from showing while
                            // a new import is running.
                            result = null
                            errorMessage = null
                            runCatching {
                                // Any exception from the repository ends up in errorMessage. An
                                // exception with no message falls back to the generic format-error
                                // text.
                                repository.importStudentsFromExcel(uri)
                            }.onSuccess { summary ->
                                result = summary
                            }.onFailure { exception ->
                                errorMessage = exception.message ?: "Format file tidak sesuai."
                            }
                            // Reached on both success and failure, so the buttons unlock again
                            // either way.
                            isImporting = false
                        }
                    }
                }
            )
        }
    }
}

/**
 * Keeps no state of its own. It renders the parameters and forwards clicks, and the caller decides
 * what each click does.
 */
@Composable
private fun StudentImportContent(
    selectedFileText: String,
    isImporting: Boolean,
    isExporting: Boolean,
    result: StudentImportSummary?,
    errorMessage: String?,
    onPickFile: () -> Unit,
    onExport: () -> Unit,
    onImport: () -> Unit
) {
    Text(text = "Import Data Siswa", style = MaterialTheme.typography.titleLarge)

    // Disabled during an import, so the selected Uri cannot change while the repository is reading
    // it.
    OutlinedButton(
        onClick = onPickFile,
        modifier = Modifier.fillMaxWidth(),
        enabled = !isImporting,
        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 12.dp)
    ) {
        Icon(
            imageVector = Icons.Default.Upload,
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        Spacer(modifier = Modifier.size(8.dp))
        Text("Pilih File .xlsx")
    }

    // Blocked while either operation runs, so two exports never overlap and no export starts
    // during an import.
    OutlinedButton(
        onClick = onExport,
        modifier = Modifier.fillMaxWidth(),
        enabled = !isImporting && !isExporting,
        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 12.dp)
    ) {
        Text(if (isExporting) "Mengekspor..." else "Export CSV Siswa")
    }

    Text(
        text = selectedFileText,
        style = MaterialTheme.typography.bodySmall
    )

    // Enabled only when no import is running and the shown text differs from the placeholder,
    // which means a Uri was picked.
    Button(
        onClick = onImport,
        modifier = Modifier.fillMaxWidth(),
        enabled = !isImporting && selectedFileText != "Belum ada file dipilih",
        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 12.dp)
    ) {
        Icon(
            imageVector = Icons.Default.UploadFile,
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        Spacer(modifier = Modifier.size(8.dp))
        Text("Import")
    }

    if (isImporting) {
        CircularProgressIndicator()
        Text(
            text = "Sedang mengimpor data...",
            style = MaterialTheme.typography.bodySmall
        )
    }

    // An export does not clear result, so a summary from an earlier import can stay on screen next
    // to an export error shown below it.
    result?.let {
        Text(
            text = "Import selesai",
            style = MaterialTheme.typography.titleMedium
        )
        Text("Berhasil: ${it.success}")
        Text("Gagal: ${it.failed}")
    }

    errorMessage?.let {
        Text(
            text = it,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.error
        )
    }
}

/**
 * Sample values render the finished-import state in the IDE preview, and the callbacks do nothing.
 */
@Preview(showBackground = true)
@Composable
private fun StudentImportContentPreview() {
    CybertrenTheme {
        StudentImportContent(
            selectedFileText = "data_siswa.xlsx",
            isImporting = false,
            isExporting = false,
            result = StudentImportSummary(success = 120, failed = 2),
            errorMessage = null,
            onPickFile = {},
            onExport = {},
            onImport = {}
        )
    }
}
