/*
 * A private search-text callback that discards each new string without any effect.
 */
package com.quarario.app.ui

private object PreviewOnSearchChange : (String) -> Unit {
    override fun invoke(it: String) {}
}
