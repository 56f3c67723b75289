/*
 * Private singleton usable wherever a (String) -> Unit is expected; every call does nothing.
 */
package com.quarario.app.ui

private object HalaqohSetoranPreviewCallback7 : (String) -> Unit {
    override fun invoke(it: String) {}
}
