package com.quarario.app.data

/**
 * Code reading items must handle a list with zero entries.
 */
object CashAccountDefaults {
    // Khong seed ten tai khoan/ngan hang.
    val items: List<String> = emptyList()
}
