/*
 * A third no-op () -> Unit singleton whose invoke does nothing.
 */
package com.quarario.app.ui

internal object FinanceAppEmptyAction3 : () -> Unit {
    override fun invoke() {}
}
