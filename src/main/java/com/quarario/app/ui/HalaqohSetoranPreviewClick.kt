package com.quarario.app.ui

/**
 * A private singleton function with no parameters whose invoke does nothing at all.
 */
private object HalaqohSetoranPreviewClick : () -> Unit {
    override fun invoke() {}
}
