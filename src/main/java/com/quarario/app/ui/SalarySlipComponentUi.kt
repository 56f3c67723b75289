/*
 * One salary-slip line with a name, a type string and an amount. Its description defaults to an
 * empty string.
 */
package com.quarario.app.ui

data class SalarySlipComponentUi(
    val name: String,
    val type: String,
    val amount: Long,
    val description: String = ""
)
