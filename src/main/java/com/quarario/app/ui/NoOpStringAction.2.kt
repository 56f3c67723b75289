package com.quarario.app.ui

/**
 * Ignores every string it receives, for a (String) -> Unit callback that should do nothing.
 */
private object NoOpStringAction : (String) -> Unit {
    override fun invoke(it: String) {
    }
}
