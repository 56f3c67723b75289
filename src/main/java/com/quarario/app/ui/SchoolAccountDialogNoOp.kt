/*
 * A private callback that does nothing when invoked.
 */
package com.quarario.app.ui

private object SchoolAccountDialogNoOp : () -> Unit {
    override fun invoke() = Unit
}
