package com.quarario.app.ui

/**
 * Tipo de contenido por defecto de los elementos del menu contextual: ninguno.
 */
internal val transactionContextMenuListItemsDefaultContentType: (Any?) -> Nothing? = { null }
