/*
 * Content-type function that gives every item the same null type.
 */
package com.quarario.app.ui

object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
