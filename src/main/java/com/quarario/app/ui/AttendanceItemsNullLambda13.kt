/*
 * A single shared function that ignores its item and always returns null.
 */
package com.quarario.app.ui

object AttendanceItemsNullLambda13 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
