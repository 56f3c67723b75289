/*
 * Renders the product entry form: four text fields bound to caller-owned MutableState strings, a
 * save button, and a short list of existing products. Each keystroke writes into that state
 * through a change handler, which recomposes the fields with the new text. The button hands the
 * current values to ProductSubmitAction, which calls the upsert callback and clears part of the
 * form.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quarario.app.data.BusinessProductRecord

internal class ProductFormContent(
    private val productName: MutableState<String>,
    private val productUnit: MutableState<String>,
    private val productPrice: MutableState<String>,
    private val productStock: MutableState<String>,
    private val onUpsertProduct: (String, String, String, Long, Long) -> Unit,
    private val products: List<BusinessProductRecord>,
) {
    @Composable
    fun invoke(cardScope: ColumnScope) {
        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = "Produk",
                style = MaterialTheme.typography.titleSmall,
            )
            OutlinedTextField(
                value = productName.value,
                onValueChange = remember(productName) { ProductNameChanged(productName) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Nama produk") },
            )
            OutlinedTextField(
                value = productUnit.value,
                onValueChange = remember(productUnit) { ProductUnitChanged(productUnit) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Satuan") },
            )
            OutlinedTextField(
                value = productPrice.value,
                onValueChange = remember(productPrice) { ProductPriceChanged(productPrice) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Harga") },
            )
            OutlinedTextField(
                value = productStock.value,
                onValueChange = remember(productStock) { ProductStockChanged(productStock) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Stok") },
            )
            Button(
                onClick = remember(onUpsertProduct, productName, productUnit, productPrice, productStock) {
                    ProductSubmitAction(
                        onUpsertProduct,
                        productName,
                        productUnit,
                        productPrice,
                        productStock,
                    )
                },
                enabled = productName.value.isNotBlank() && (productPrice.value.toLongOrNull() ?: 0L) > 0L,
            ) {
                Text("Simpan / Reset")
            }
            // Shows at most the first ten records in list order, and nothing when the list is
            // empty.
            products.take(10).forEach { p ->
                Text(
                    text = "\u2022 ${p.productName} | ${p.price.toRupiah()} | stok ${p.stockQty}",
                )
            }
        }
    }
}
