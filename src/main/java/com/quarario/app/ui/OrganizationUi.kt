/*
 * Maps a mode string to one of two organization nouns, with a lowercase variant built on the
 * first.
 */
package com.quarario.app.ui

fun organizationNoun(modeRaw: String): String {
    // Any other value, blank included, falls back to Sekolah; " business " still yields Perusahaan
    // after trimming and case-insensitive matching.
    return if (modeRaw.trim().equals("BUSINESS", ignoreCase = true)) "Perusahaan" else "Sekolah"
}

fun organizationNounLower(modeRaw: String): String {
    return organizationNoun(modeRaw).lowercase()
}
