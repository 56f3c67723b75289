/*
 * Ignores its argument and always returns null, typed as Void?.
 */
package com.quarario.app.ui

private object VoidItemKey : Function1<Any?, Void?> {

    override fun invoke(it: Any?): Void? = null
}
