/*
 * Fixed sample data for previews: template groups, transactions under two month keys, bills,
 * archive keys and a month label. reportTransactions merges the private earlier-month list with
 * the current one, so editing either list also changes the merged report.
 */
package com.quarario.app.ui

import com.quarario.app.data.BillRecord
import com.quarario.app.data.TemplateGroup
import com.quarario.app.data.TransactionRecord
import com.quarario.app.data.TransactionType

object PreviewData {
    /**
     * Key attached to every current-month entry. activeMonthLabel and archiveMonthKeys are
     * separate literal strings, so they do not follow changes made here.
     */
    private const val ACTIVE_MONTH_KEY = "2026-02"
    private const val PREVIOUS_MONTH_KEY = "2026-01"
    /**
     * Anchor for every sample timestamp. Each entry subtracts a fixed offset from it, and a larger
     * offset gives an earlier time.
     */
    private const val BASE_TIME = 1770000000000L

    /**
     * Group names here and in expenseGroups match the category strings passed to the transactions
     * below.
     */
    internal val incomeGroups = listOf(
        TemplateGroup(name = "SPP", items = listOf("SPP Bulan Ini", "SPP Tunggakan")),
        TemplateGroup(name = "Donasi", items = listOf("Donasi Orang Tua", "Sponsor Kegiatan"))
    )

    internal val expenseGroups = listOf(
        TemplateGroup(name = "Operasional", items = listOf("Listrik", "Air", "Internet")),
        TemplateGroup(name = "Kegiatan", items = listOf("Field Trip", "Perayaan")),
        TemplateGroup(name = "ATK", items = listOf("Kertas", "Spidol"))
    )

    /**
     * Income entries total 7,000,000 and expense entries total 3,800,000 (2,500,000 + 900,000 +
     * 400,000). Only the entry numbered 6 passes false as its final flag.
     */
    internal val currentMonthTransactions = listOf(
        TransactionRecord(3, "SPP Februari", 6_000_000, "SPP", "Iuran Wali Murid", "Rek BNI 1", "Bendahara", "bendahara", "BENDAHARA", "TKA01", BASE_TIME - 600_000_000, TransactionType.INCOME, ACTIVE_MONTH_KEY, true),
        TransactionRecord(4, "Donasi wali murid", 1_000_000, "Donasi", "Donatur", "Kas Tunai", "Admin Keuangan", "admin", "ADMIN", "TKA01", BASE_TIME - 550_000_000, TransactionType.INCOME, ACTIVE_MONTH_KEY, true),
        TransactionRecord(5, "Biaya listrik & internet", 2_500_000, "Operasional", "Rek BNI 1", "PLN & Provider", "Bendahara", "bendahara", "BENDAHARA", "TKA01", BASE_TIME - 500_000_000, TransactionType.EXPENSE, ACTIVE_MONTH_KEY, true),
        TransactionRecord(6, "Kegiatan outing class", 900_000, "Kegiatan", "Kas Tunai", "Vendor Kegiatan", "Guru Kelas", "guru1", "GURU", "TKA01", BASE_TIME - 450_000_000, TransactionType.EXPENSE, ACTIVE_MONTH_KEY, false),
        TransactionRecord(7, "Pembelian ATK", 400_000, "ATK", "Cardbox", "Toko ATK", "Karyawan TU", "tu1", "KARYAWAN", "TKA01", BASE_TIME - 400_000_000, TransactionType.EXPENSE, ACTIVE_MONTH_KEY, true)
    )

    private val previousMonthTransactions = listOf(
        TransactionRecord(1, "SPP Januari", 5_000_000, "SPP", "Iuran Wali Murid", "Rek BNI 2", "Bendahara", "bendahara", "BENDAHARA", "TKA01", BASE_TIME - 2_000_000_000, TransactionType.INCOME, PREVIOUS_MONTH_KEY, true),
        TransactionRecord(2, "Operasional Januari", 2_000_000, "Operasional", "Rek BNI 2", "Operasional Sekolah", "Admin Keuangan", "admin", "ADMIN", "TKA01", BASE_TIME - 1_950_000_000, TransactionType.EXPENSE, PREVIOUS_MONTH_KEY, true)
    )

    /**
     * The order of concatenation does not matter, because the merged list is sorted by ascending
     * timestamp.
     */
    internal val reportTransactions = (previousMonthTransactions + currentMonthTransactions).sortedBy { it.timestamp }

    /**
     * Holds one unpaid bill with a null paid time and one paid bill. The paid bill's paid time is
     * 90,000,000 later than its own timestamp.
     */
    internal val bills = listOf(
        BillRecord(1, "Anisa", "SPP Februari", 350_000, BASE_TIME - 120_000_000, isPaid = false, paidAtTimestamp = null),
        BillRecord(2, "Raka", "Daftar Ulang", 500_000, BASE_TIME - 180_000_000, isPaid = true, paidAtTimestamp = BASE_TIME - 90_000_000)
    )

    internal val archiveMonthKeys = listOf("2026-01", "2025-12", "2025-11")
    internal val activeMonthLabel = "Februari 2026"
}
