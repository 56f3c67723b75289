/*
 * Mutable pair of a line name and its amount kept as text.
 */
package com.quarario.app.ui

internal data class SlipLine(
    var name: String,
    var amountText: String
)
