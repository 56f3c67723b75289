package com.quarario.app.ui

// Maps a lazy-list index to the key of the item at that position.
private class ItemKeyIndexLambda(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Throws IndexOutOfBoundsException when index is outside the items list.
        return key(items[index])
    }
}
