/*
 * Singleton no-op action of type () -> Unit; invoking it does nothing.
 */
package com.quarario.app.ui

internal object FinanceAppEmptyAction1 : () -> Unit {
    override fun invoke() {}
}
