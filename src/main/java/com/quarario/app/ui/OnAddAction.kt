/*
 * Wraps the onAdd callback as a no-argument function that forwards each call.
 */
package com.quarario.app.ui

private class OnAddAction(
    private val onAdd: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onAdd()
    }
}
