/*
 * Content-type function that returns null for every item it receives.
 */
package com.quarario.app.ui

private object NoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
