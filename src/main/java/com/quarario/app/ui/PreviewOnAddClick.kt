/*
 * A private callback that does nothing, for slots needing a () -> Unit handler.
 */
package com.quarario.app.ui

private object PreviewOnAddClick : () -> Unit {
    override fun invoke() {}
}
