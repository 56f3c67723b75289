/*
 * Private singleton of type (String) -> Unit whose invoke ignores its argument entirely.
 */
package com.quarario.app.ui

private object HalaqohSetoranPreviewCallback4 : (String) -> Unit {
    override fun invoke(it: String) {}
}
