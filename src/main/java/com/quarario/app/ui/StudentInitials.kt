/*
 * Returns the first character uppercased with Locale.ROOT: "ana" gives "A", while "" gives "".
 */
package com.quarario.app.ui

import java.util.Locale

internal object StudentInitials : (String) -> CharSequence {
    override fun invoke(it: String): CharSequence = it.take(1).uppercase(Locale.ROOT)
}
