/*
 * Returns the content type that the supplied function gives the item at an index.
 */
package com.quarario.app.ui

class AttendanceItemsContentType11(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside the list throws here before the function runs.
        val item = items[index]
        return contentType(item)
    }
}
