/*
 * Renders a payment-mode picker: a read-only field shows selectedPaymentMode, a dropdown lists
 * paymentModes, and a manual text field with an add button extends that list. All state lives in
 * the caller's MutableState and SnapshotStateList holders, so every write here recomposes whatever
 * reads them. The trailing icon sets paymentModeExpanded to true, and both choosing an item and
 * dismissing the menu set it back to false.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quarario.app.R

@Composable
internal fun ColumnScope.PaymentModeContent(
    selectedPaymentMode: androidx.compose.runtime.MutableState<String>,
    paymentModeExpanded: androidx.compose.runtime.MutableState<Boolean>,
    paymentModes: SnapshotStateList<String>,
    manualPaymentModeInput: androidx.compose.runtime.MutableState<String>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.salary_payment_mode_title),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge
        )
        // onValueChange is a no-op and readOnly is true, so the shown mode changes only through a
        // dropdown item or a successful add.
        OutlinedTextField(
            value = selectedPaymentMode.value,
            onValueChange = {},
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp),
            readOnly = true,
            textStyle = MaterialTheme.typography.bodySmall,
            label = { Text(text = stringResource(R.string.salary_payment_mode_default_label)) },
            trailingIcon = {
                IconButton(
                    onClick = { paymentModeExpanded.value = true },
                    modifier = Modifier.testTag("salary_payment_mode_menu")
                ) {
                    Icon(
                        Icons.Outlined.AccountBox,
                        contentDescription = stringResource(R.string.salary_payment_mode_select)
                    )
                }
            },
            singleLine = true
        )
        // The menu's visibility follows paymentModeExpanded alone, and any outside tap or back
        // press closes it through onDismissRequest.
        DropdownMenu(
            expanded = paymentModeExpanded.value,
            onDismissRequest = { paymentModeExpanded.value = false }
        ) {
            // One item per entry in the list, in list order; picking an item both selects it and
            // closes the menu.
            paymentModes.forEach { mode ->
                DropdownMenuItem(
                    text = { Text(text = mode) },
                    onClick = {
                        selectedPaymentMode.value = mode
                        paymentModeExpanded.value = false
                    }
                )
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets this field take the row's remaining width beside the add button.
            OutlinedTextField(
                value = manualPaymentModeInput.value,
                onValueChange = { manualPaymentModeInput.value = it },
                modifier = Modifier
                    .weight(1f)
                    .height(54.dp),
                readOnly = false,
                textStyle = MaterialTheme.typography.bodySmall,
                label = { Text(text = stringResource(R.string.salary_payment_mode_manual_label)) },
                singleLine = true
            )
            // The input is trimmed, then added only if it is non-blank and matches no existing
            // mode ignoring case. For example, " cash " becomes "cash", and if "Cash" is already
            // listed, nothing changes and the typed text stays in the field.
            TextButton(
                onClick = {
                    val next = manualPaymentModeInput.value.trim()
                    if (next.isNotBlank() && paymentModes.none { it.equals(next, ignoreCase = true) }) {
                        paymentModes.add(next)
                        // The new mode becomes the selection right away, so the user does not have
                        // to reopen the menu.
                        selectedPaymentMode.value = next
                        // The input is cleared only on a successful add, so rejected text stays in
                        // the field for editing.
                        manualPaymentModeInput.value = ""
                    }
                },
                content = { Text(text = stringResource(R.string.salary_payment_mode_add_action)) }
            )
        }
    }
}
