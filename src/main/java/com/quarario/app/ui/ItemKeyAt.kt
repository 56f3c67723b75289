/*
 * Adapts a per-item key function to lookup by list index.
 */
package com.quarario.app.ui

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
