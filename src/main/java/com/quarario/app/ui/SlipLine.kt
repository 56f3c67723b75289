package com.quarario.app.ui

/**
 * Private to this file; var fields can be changed after creation.
 */
private data class SlipLine(
    var name: String,
    var amountText: String
)
