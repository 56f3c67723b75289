/*
 * Another stateless no-op () -> Unit object; calling invoke has no effect.
 */
package com.quarario.app.ui

internal object FinanceAppEmptyAction2 : () -> Unit {
    override fun invoke() {}
}
