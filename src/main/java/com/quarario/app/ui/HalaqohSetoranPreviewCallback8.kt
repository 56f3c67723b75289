/*
 * This private object accepts a String argument and performs no action on it.
 */
package com.quarario.app.ui

private object HalaqohSetoranPreviewCallback8 : (String) -> Unit {
    override fun invoke(it: String) {}
}
