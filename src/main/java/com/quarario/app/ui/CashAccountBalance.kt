/*
 * Pairs a cash account name with its Long balance.
 */
package com.quarario.app.ui

data class CashAccountBalance(
    val accountName: String,
    val balance: Long
)
