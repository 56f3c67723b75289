package com.quarario.app.data

/** Pilihan cadangan sync admin: ke GSCript, ke Domain, atau kedua-dua. Nilai tidak dikenali menjadi Domain. */
enum class SchoolSyncBackendMode {
    GSCRIPT,
    DOMAIN,
    BOTH;

    companion object {
        fun fromRaw(raw: String?): SchoolSyncBackendMode {
            val v = raw.orEmpty().trim()
            // "VPS", in any letter case, also maps to DOMAIN.
            if (v.equals("VPS", ignoreCase = true)) return DOMAIN
            return entries.firstOrNull { it.name.equals(v, ignoreCase = true) } ?: DOMAIN
        }
    }
}
