/*
 * Returns the non-null key that the supplied function computes for the indexed item.
 */
package com.quarario.app.ui

class AttendanceItemsKey2(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any {
        // An index outside the list throws here.
        val item = items[index]
        return key(item)
    }
}
