/*
 * Exports one transaction as a PDF receipt and then tries to open it, reporting failures through
 * long toasts. Each call launches a coroutine on the given scope and passes the organization mode
 * and school details to the export. The export runs on the IO dispatcher, and control returns to
 * the scope's own dispatcher to open the file or show the toast.
 */
package com.quarario.app.ui

import android.content.Context
import android.widget.Toast
import com.quarario.app.R
import com.quarario.app.data.TransactionRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ExportReceiptAction(
    private val exportScope: CoroutineScope,
    private val context: Context,
    private val organizationMode: String,
    private val schoolName: String,
    private val schoolAddress: String,
    private val schoolPhone: String,
    private val schoolEmail: String
) : (TransactionRecord) -> Unit {
    override fun invoke(selectedTransaction: TransactionRecord) {
        exportScope.launch {
            val exportResult = withContext(Dispatchers.IO) {
                exportTransactionReceiptAsPdf(
                    context,
                    selectedTransaction,
                    organizationMode,
                    schoolName,
                    schoolAddress,
                    schoolPhone,
                    schoolEmail
                )
            }
            // The file is opened only when the success flag is set and a file is present. A
            // success without a file falls to the else branch and shows the export's message
            // instead.
            if (exportResult.success && exportResult.exportedFile != null) {
                // A false result means no app could open the file, which gets its own toast.
                if (!openExportedReport(context, exportResult.exportedFile)) {
                    Toast.makeText(
                        context,
                        context.getString(R.string.no_app_to_open_file),
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                Toast.makeText(context, exportResult.message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
