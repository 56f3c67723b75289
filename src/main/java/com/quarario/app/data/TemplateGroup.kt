/*
 * A titled group of template item strings, kept in order.
 */
package com.quarario.app.data

data class TemplateGroup(
    val title: String,
    val items: List<String>
)
