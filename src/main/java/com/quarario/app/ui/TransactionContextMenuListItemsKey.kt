package com.quarario.app.ui

/**
 * Traduce una posicion de la lista a la clave de su elemento.
 */
internal fun <T> transactionContextMenuListItemsKey(
    key: (T) -> Any,
    items: List<T>
): (Int) -> Any = { index -> key(items[index]) }
