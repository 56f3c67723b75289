package com.quarario.app.ui

/**
 * One shared instance; invoking it has no effect and returns Unit.
 */
private object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
