/*
 * Calling this private object with any String does nothing and returns Unit.
 */
package com.quarario.app.ui

private object HalaqohSetoranPreviewCallback5 : (String) -> Unit {
    override fun invoke(it: String) {}
}
