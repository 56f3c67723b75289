package com.quarario.app.ui

/**
 * Clave de cada elemento del menu contextual: el propio texto del elemento.
 */
internal val transactionContextMenuListItemKey: (String) -> Any = { item -> item }
