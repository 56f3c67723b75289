/*
 * Enumerates the finance screen tabs, each pairing a localized label string resource with a
 * rounded Material icon.
 */
package com.quarario.app.ui

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ReceiptLong
import androidx.compose.material.icons.rounded.BarChart
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.RequestQuote
import androidx.compose.material.icons.rounded.School
import androidx.compose.ui.graphics.vector.ImageVector
import com.quarario.app.R
import com.quarario.app.data.TransactionType

/**
 * The type parameter defaults to null when omitted; the declaration order below fixes each entry's
 * ordinal and the order of entries.
 */
internal enum class FinanceTab(@StringRes val labelResId: Int, val icon: ImageVector, val type: TransactionType? = null) {
    /**
     * Only the integer resource ID is stored here, so the label text is resolved later against the
     * current locale.
     */
    SCHOOL_HOME(R.string.tab_home, Icons.Rounded.Home),
    STAF(R.string.tab_staff, Icons.Rounded.Groups),
    SISWA(R.string.tab_student, Icons.Rounded.School),
    TRANSAKSI(R.string.tab_transaction, Icons.AutoMirrored.Rounded.ReceiptLong),
    PENAGIHAN(R.string.tab_billing, Icons.Rounded.RequestQuote),
    LAPORAN(R.string.tab_report, Icons.Rounded.BarChart)
}
