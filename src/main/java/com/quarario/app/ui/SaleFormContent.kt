/*
 * Renders a sale entry form with a short list of recorded sales below it. Four outlined text
 * fields read their text from MutableState values owned by the caller and write edits back through
 * change handlers, so the caller sees every keystroke and can prefill or reset the fields. The
 * save button hands the same states to SaleSubmitAction. That action parses quantity and price,
 * reports the sale through onCreateSale, then resets quantity to "1" and clears the price.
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

import com.quarario.app.data.BusinessSaleRecord

internal class SaleFormContent(
    private val saleCustomerId: MutableState<String>,
    private val saleProductId: MutableState<String>,
    private val saleQty: MutableState<String>,
    private val saleUnitPrice: MutableState<String>,
    private val onCreateSale: (String, String, Long, Long) -> Unit,
    private val sales: List<BusinessSaleRecord>
) {
    @Composable
    fun invoke(columnScope: ColumnScope) {
        Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Penjualan", style = MaterialTheme.typography.titleSmall)
            // Each handler is remembered with its state as the key, so it is rebuilt only when a
            // different state object arrives, not on every edit.
            OutlinedTextField(
                saleCustomerId.value,
                remember(saleCustomerId) { SaleCustomerIdChanged(saleCustomerId) },
                Modifier.fillMaxWidth(),
                label = { Text("ID Pelanggan") }
            )
            OutlinedTextField(
                saleProductId.value,
                remember(saleProductId) { SaleProductIdChanged(saleProductId) },
                Modifier.fillMaxWidth(),
                label = { Text("ID Produk") }
            )
            OutlinedTextField(
                saleQty.value,
                remember(saleQty) { SaleQtyChanged(saleQty) },
                Modifier.fillMaxWidth(),
                label = { Text("Qty") }
            )
            OutlinedTextField(
                saleUnitPrice.value,
                remember(saleUnitPrice) { SaleUnitPriceChanged(saleUnitPrice) },
                Modifier.fillMaxWidth(),
                label = { Text("Harga Satuan") }
            )
            // The button is enabled only while both IDs are non-blank. A blank quantity or price
            // still submits, as 1 and 0. For example, qty "3" and price "5000" give a total of
            // 15000.
            Button(
                remember(saleCustomerId, saleProductId, saleQty, saleUnitPrice, onCreateSale) { SaleSubmitAction(onCreateSale, saleCustomerId, saleProductId, saleQty, saleUnitPrice) },
                enabled = !saleCustomerId.value.isBlank() && !saleProductId.value.isBlank(),
                content = { Text("Simpan Penjualan") }
            )
            // Lists at most the first ten sales
            sales.take(10).forEach {
                // Shows at most eight characters of each sale ID, then the customer name and the
                // total formatted by toRupiah.
                Text("\u2022 ${it.saleId.take(8)} | ${it.customerName} | ${it.totalAmount.toRupiah()}")
            }
        }
    }
}
