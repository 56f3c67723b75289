/*
 * A private class-selection callback that ignores the chosen class name entirely.
 */
package com.quarario.app.ui

private object PreviewOnSelectClass : (String) -> Unit {
    override fun invoke(className: String) {}
}
