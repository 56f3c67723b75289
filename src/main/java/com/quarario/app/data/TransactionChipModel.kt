/*
 * Lists the selectable chip templates, each tied to a persisted id, a display label and a raw JSON
 * resource. Lookup helpers map stored ids or organization modes to an entry.
 */
package com.quarario.app.data

import com.quarario.app.R

enum class TransactionChipModel(
    val id: String,
    val label: String,
    val rawResId: Int,
) {
    SEKOLAH(
        id = "sekolah",
        label = "Sekolah",
        rawResId = R.raw.chip_trx_sekolah,
    ),
    TOKO(
        id = "toko",
        label = "Toko",
        rawResId = R.raw.chip_trx_toko,
    ),
    BISNIS(
        id = "bisnis",
        label = "Bisnis",
        rawResId = R.raw.chip_trx_bisnis,
    ),
    PERSONAL(
        id = "personal",
        label = "Personal",
        rawResId = R.raw.chip_trx_personal,
    ),
    AMAL(
        id = "amal",
        label = "Amal",
        rawResId = R.raw.chip_trx_amal,
    );

    companion object {
        /**
         * Matches the trimmed id without regard to case, so " TOKO " gives TOKO. Any unknown or
         * empty id falls back to SEKOLAH.
         */
        fun fromId(id: String): TransactionChipModel {
            return entries.firstOrNull { it.id.equals(id.trim(), ignoreCase = true) } ?: SEKOLAH
        }

        /**
         * Only "BUSINESS", in any case and untrimmed, gives BISNIS. Every other mode gives
         * SEKOLAH.
         */
        fun defaultForOrganizationMode(mode: String): TransactionChipModel {
            return if (mode.equals("BUSINESS", ignoreCase = true)) {
                BISNIS
            } else {
                SEKOLAH
            }
        }
    }
}
