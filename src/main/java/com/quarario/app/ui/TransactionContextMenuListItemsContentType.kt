package com.quarario.app.ui

/**
 * Traduce una posicion de la lista al tipo de contenido de su elemento.
 */
internal fun <T> transactionContextMenuListItemsContentType(
    contentType: (T) -> Any?,
    items: List<T>
): (Int) -> Any? = { contentType(items[it]) }
