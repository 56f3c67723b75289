/*
 * Puts the product form inside a Material card so it can be one lazy-list item. It passes the
 * shared form state, the save callback and the product list straight through to
 * ProductFormContent.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.quarario.app.data.BusinessProductRecord

internal class ProductCardItem(
    private val productName: MutableState<String>,
    private val productUnit: MutableState<String>,
    private val productPrice: MutableState<String>,
    private val productStock: MutableState<String>,
    private val onUpsertProduct: (String, String, String, Long, Long) -> Unit,
    private val products: List<BusinessProductRecord>,
) {
    @Composable
    fun invoke(itemScope: LazyItemScope) {
        Card {
            // This holds no state of its own, so rebuilding it on each recomposition keeps the
            // form values, which live in the passed MutableState objects.
            ProductFormContent(
                productName,
                productUnit,
                productPrice,
                productStock,
                onUpsertProduct,
                products,
            ).invoke(this)
        }
    }
}
