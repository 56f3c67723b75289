/*
 * Another zero-argument action with an empty body; invoking it changes nothing.
 */
package com.quarario.app.ui

private object SchoolAccountSwitcherNoOp3 : () -> Unit {
    override fun invoke() {
    }
}
