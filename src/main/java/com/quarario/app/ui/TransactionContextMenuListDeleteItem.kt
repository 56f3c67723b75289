package com.quarario.app.ui

/**
 * Maneja la accion visible deleteItem dentro del componente TransactionContextMenu.
 */
internal fun transactionContextMenuListDeleteItem(onDelete: (String) -> Unit, item: String): () -> Unit = {
    onDelete(item)
}
