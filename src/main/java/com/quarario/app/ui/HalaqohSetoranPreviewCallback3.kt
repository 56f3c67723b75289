/*
 * A private singleton function taking one String and discarding it, with no effect.
 */
package com.quarario.app.ui

private object HalaqohSetoranPreviewCallback3 : (String) -> Unit {
    override fun invoke(it: String) {}
}
