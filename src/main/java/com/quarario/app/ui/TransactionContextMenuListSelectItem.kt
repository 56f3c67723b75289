package com.quarario.app.ui

/**
 * Maneja la accion visible selectItem dentro del componente TransactionContextMenu.
 */
internal fun transactionContextMenuListSelectItem(onSelect: (String) -> Unit, item: String): () -> Unit = {
    onSelect(item)
}
