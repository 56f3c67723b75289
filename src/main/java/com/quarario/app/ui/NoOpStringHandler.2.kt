package com.quarario.app.ui

/**
 * Discards every edit, for fields that are read-only but still need onValueChange.
 */
private object NoOpStringHandler : (String) -> Unit {
    override fun invoke(value: String) = Unit
}
