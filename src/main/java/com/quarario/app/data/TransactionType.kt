/*
 * Defines the transaction kinds and parses raw text into one.
 */
package com.quarario.app.data

enum class TransactionType {
    INCOME,
    EXPENSE,
    TRANSFER;

    companion object {
        // Unknown values fall back to EXPENSE.
        fun fromRaw(value: String): TransactionType {
            // Normalization ignores surrounding spaces and case, so " income " matches INCOME.
            val normalizedValue = value.trim().uppercase()
            // Names must match exactly after normalization, so "INC" yields EXPENSE.
            return entries.firstOrNull { type -> type.name == normalizedValue } ?: EXPENSE
        }
    }
}
