/*
 * Binds one holder to writeCanPayBills as a (Boolean) -> Unit callback.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class PayBillsSetter(
    private val canPayBills: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = writeCanPayBills(canPayBills, value)
}
