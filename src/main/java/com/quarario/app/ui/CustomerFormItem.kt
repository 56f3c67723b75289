package com.quarario.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.quarario.app.data.BusinessCustomerRecord

/**
 * The three MutableState fields belong to the caller, so typed text outlives this item and the
 * caller can read it too.
 */
class CustomerFormItem(
    private val customerName: MutableState<String>,
    private val customerPhone: MutableState<String>,
    private val customerAddress: MutableState<String>,
    private val onUpsertCustomer: (String, String, String, String) -> Unit,
    private val customers: List<BusinessCustomerRecord>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Card {
            Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Pelanggan", style = MaterialTheme.typography.titleSmall)
                OutlinedTextField(readCustomerName(customerName), { writeCustomerName(customerName, it) }, modifier = Modifier.fillMaxWidth(), label = { Text("Nama") })
                OutlinedTextField(readCustomerPhone(customerPhone), { writeCustomerPhone(customerPhone, it) }, modifier = Modifier.fillMaxWidth(), label = { Text("Telepon") })
                OutlinedTextField(readCustomerAddress(customerAddress), { writeCustomerAddress(customerAddress, it) }, modifier = Modifier.fillMaxWidth(), label = { Text("Alamat") })
                // The button is enabled only while the name has a non-whitespace character, so a
                // name of "  " keeps it disabled.
                Button({
                    // This passes an empty string as the first argument and reads the values
                    // before the clearing line runs. Swapping the two lines would send empty
                    // strings.
                    onUpsertCustomer("", readCustomerName(customerName), readCustomerPhone(customerPhone), readCustomerAddress(customerAddress))
                    writeCustomerName(customerName, ""); writeCustomerPhone(customerPhone, ""); writeCustomerAddress(customerAddress, "")
                }, enabled = readCustomerName(customerName).isNotBlank()) { Text("Simpan") }
                // Shows at most the first ten customers in list order. An empty list shows
                // nothing.
                customers.take(10).forEach { Text("• ${it.customerName} (${it.phone})") }
            }
        }
    }
}
