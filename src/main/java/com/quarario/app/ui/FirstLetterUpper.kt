/*
 * Private lambda giving the first character uppercased, empty for empty input.
 */
package com.quarario.app.ui

private val FirstLetterUpper: (String) -> CharSequence = {
    it.take(1).uppercase()
}
