/*
 * A no-op String consumer: the private object's invoke has an empty body.
 */
package com.quarario.app.ui

private object HalaqohSetoranPreviewCallback6 : (String) -> Unit {
    override fun invoke(it: String) {}
}
