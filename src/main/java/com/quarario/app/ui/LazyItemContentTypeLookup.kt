/*
 * Turns a per-item content-type function into an index-based lookup; an out-of-range index throws.
 */
package com.quarario.app.ui

private class LazyItemContentTypeLookup(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
