/*
 * Wraps the sale entry form in a Material3 Card so it can sit in a lazy list as an item. The class
 * holds the form's four text states, the create callback and the sales list. On each composition
 * it builds a new SaleFormContent from all of them, unchanged, and invokes it with the card's
 * ColumnScope.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.quarario.app.data.BusinessSaleRecord

internal class SaleCardItem(
    private val saleCustomerId: MutableState<String>,
    private val saleProductId: MutableState<String>,
    private val saleQty: MutableState<String>,
    private val saleUnitPrice: MutableState<String>,
    private val onCreateSale: (String, String, Long, Long) -> Unit,
    private val sales: List<BusinessSaleRecord>
) {
    @Composable
    fun invoke(lazyItemScope: LazyItemScope) {
        Card(
            content = {
                SaleFormContent(
                    saleCustomerId = saleCustomerId,
                    saleProductId = saleProductId,
                    saleQty = saleQty,
                    saleUnitPrice = saleUnitPrice,
                    onCreateSale = onCreateSale,
                    sales = sales
                ).invoke(this)
            }
        )
    }
}
