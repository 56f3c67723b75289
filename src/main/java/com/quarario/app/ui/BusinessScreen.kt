package com.quarario.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.quarario.app.R
import com.quarario.app.data.BusinessCustomerRecord
import com.quarario.app.data.BusinessProductRecord
import com.quarario.app.data.BusinessSaleRecord

/**
 * The shop of a business organisation: the customer, product and sale forms with their lists,
 * which come from the server only. The typed text lives here, so a card scrolled out of the list
 * keeps it. The data is fetched when the screen opens and on "Muat ulang".
 */
@Composable
internal fun BusinessScreen(
    customers: List<BusinessCustomerRecord>,
    products: List<BusinessProductRecord>,
    sales: List<BusinessSaleRecord>,
    statusMessage: String?,
    onUpsertCustomer: (String, String, String, String) -> Unit,
    onUpsertProduct: (String, String, String, Long, Long) -> Unit,
    onCreateSale: (String, String, Long, Long) -> Unit,
    onRefresh: () -> Unit
) {
    val customerName = remember { CustomerNameInitializer() }
    val customerPhone = remember { CustomerPhoneInitializer() }
    val customerAddress = remember { CustomerAddressInitializer() }
    val productName = remember { ProductNameInitializer() }
    val productUnit = remember { ProductUnitInitializer() }
    val productPrice = remember { ProductPriceInitializer() }
    val productStock = remember { ProductStockInitializer() }
    val saleCustomerId = remember { saleCustomerIdState() }
    val saleProductId = remember { saleProductIdState() }
    val saleQty = remember { saleQtyState() }
    val saleUnitPrice = remember { saleUnitPriceState() }

    LaunchedEffect(Unit) { onRefresh() }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(statusMessage.orEmpty(), modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                OutlinedButton(onClick = onRefresh) {
                    Icon(Icons.Rounded.Refresh, contentDescription = null)
                    Text(stringResource(R.string.btn_refresh))
                }
            }
        }
        item {
            with(CustomerFormItem(customerName, customerPhone, customerAddress, onUpsertCustomer, customers)) { invoke() }
        }
        item {
            ProductCardItem(productName, productUnit, productPrice, productStock, onUpsertProduct, products).invoke(this)
        }
        item {
            SaleCardItem(saleCustomerId, saleProductId, saleQty, saleUnitPrice, onCreateSale, sales).invoke(this)
        }
    }
}

// The customer and product forms read and write their fields through these.
internal fun readCustomerName(state: MutableState<String>): String = state.value
internal fun readCustomerPhone(state: MutableState<String>): String = state.value
internal fun readCustomerAddress(state: MutableState<String>): String = state.value
internal fun writeCustomerName(state: MutableState<String>, value: String) { state.value = value }
internal fun writeCustomerPhone(state: MutableState<String>, value: String) { state.value = value }
internal fun writeCustomerAddress(state: MutableState<String>, value: String) { state.value = value }
internal fun writeProductName(state: MutableState<String>, value: String) { state.value = value }
internal fun writeProductUnit(state: MutableState<String>, value: String) { state.value = value }
internal fun writeProductPrice(state: MutableState<String>, value: String) { state.value = value }
internal fun writeProductStock(state: MutableState<String>, value: String) { state.value = value }
