/*
 * Builds the form for entering one transaction of a given type: a title field, a digits-only
 * amount field, category chips, quick-item chips and a save button. EntryCardContent takes its
 * data and every piece of editable state from its caller, and its Content composable only reads
 * those values and writes user input back into them. Dialogs for new groups and items are opened
 * by setting flags, and saving goes out through onAddTransaction.
 */
package com.quarario.app.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.CallMade
import androidx.compose.material.icons.automirrored.rounded.CallReceived
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Payments
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.quarario.app.R
import com.quarario.app.data.TemplateGroup
import com.quarario.app.data.TransactionType

/**
 * The MutableState fields are written here and read back on the next composition, while
 * activeCategory, activeGroup, amount and isValid are plain values fixed for this instance, so the
 * save button uses whatever amount and validity were passed in, not a value parsed from amountText
 * here.
 */
internal class EntryCardContent(
    private val type: TransactionType,
    private val groups: List<TemplateGroup>,
    private val activeCategory: String,
    private val activeGroup: TemplateGroup,
    private val title: MutableState<String>,
    private val amountText: MutableState<String>,
    private val amount: Long,
    private val isValid: Boolean,
    private val selectedCategory: MutableState<String>,
    private val newGroupText: MutableState<String>,
    private val groupErrorMessage: MutableState<String?>,
    private val showAddGroupDialog: MutableState<Boolean>,
    private val newQuickItemText: MutableState<String>,
    private val itemErrorMessage: MutableState<String?>,
    private val showAddQuickItemDialog: MutableState<Boolean>,
    private val onAddTransaction: (String, Long, String) -> Unit
) {
    /**
     * Content is a member extension, so a caller needs both a ColumnScope receiver and this
     * instance in scope, for example with(card) { Content() } inside a Column.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // These when expressions have no else branch, so adding a TransactionType value
                // stops them compiling until the icon, heading and save label each get a branch.
                Icon(
                    imageVector = when (type) {
                        TransactionType.INCOME -> Icons.AutoMirrored.Rounded.CallReceived
                        TransactionType.EXPENSE -> Icons.AutoMirrored.Rounded.CallMade
                        TransactionType.TRANSFER -> Icons.Rounded.Payments
                    },
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary
                )
                Text(
                    text = when (type) {
                        TransactionType.INCOME -> stringResource(R.string.tx_add_income)
                        TransactionType.EXPENSE -> stringResource(R.string.tx_add_expense)
                        TransactionType.TRANSFER -> stringResource(R.string.tx_add_transfer)
                    },
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold
                )
            }

            OutlinedTextField(
                value = title.value,
                onValueChange = { title.value = it },
                label = { Text(stringResource(R.string.tx_title_label)) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )

            // Each edit keeps only digit characters, so pasting "1,200" stores "1200" and typing
            // "-5" stores "5"; the number keyboard only sets the keyboard type and does not stop
            // other input.
            OutlinedTextField(
                value = amountText.value,
                onValueChange = { next ->
                    amountText.value = next.filter(Char::isDigit)
                },
                label = { Text(stringResource(R.string.tx_amount_label)) },
                prefix = { Text("\u20AE ") },
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true
            )

            Text(
                text = stringResource(R.string.tx_category_title),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
            ) {
                // A chip's highlight is compared with activeCategory, but a click writes
                // selectedCategory, so the highlight moves only when the caller passes the new
                // title back as activeCategory.
                groups.forEach { group ->
                    FilterChip(
                        selected = activeCategory == group.title,
                        onClick = {
                            selectedCategory.value = group.title
                        },
                        label = { Text(group.title.toUiGroupLabel()) }
                    )
                }
                // The input text and the error are cleared before the dialog flag is set, so the
                // dialog never opens showing the previous attempt's text or error.
                Button(
                    onClick = {
                        newGroupText.value = ""
                        groupErrorMessage.value = null
                        showAddGroupDialog.value = true
                    }
                ) {
                    Icon(Icons.Rounded.Add, contentDescription = null)
                    Text(stringResource(R.string.tx_new_group_action))
                }
            }

            Text(
                text = stringResource(R.string.tx_quick_item_label, activeGroup.title),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // This row and the category row each remember their own scroll state, and the add
            // button scrolls along with the chips.
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
            ) {
                // Tapping an item appends it with a comma separator, e.g. title "Coffee" plus item
                // "Bread" gives "Coffee, Bread". Only an exact match with the whole title is
                // skipped, so "Bread" stays "Bread" but "Coffee, Bread" becomes "Coffee, Bread,
                // Bread". A blank title, including spaces only, is replaced by the item.
                activeGroup.items.forEach { item ->
                    AssistChip(
                        onClick = {
                            if (title.value.isNotBlank() && title.value != item) {
                                title.value = "${title.value}, $item"
                            } else if (title.value.isBlank()) {
                                title.value = item
                            }
                        },
                        label = { Text(item.toUiQuickLabel()) }
                    )
                }
                Button(
                    onClick = {
                        newQuickItemText.value = ""
                        itemErrorMessage.value = null
                        showAddQuickItemDialog.value = true
                    }
                ) {
                    Icon(Icons.Rounded.Add, contentDescription = null)
                    Text(stringResource(R.string.tx_new_item_action))
                }
            }

            // Sends the trimmed title, the given amount and activeCategory, then empties the title
            // and amount fields. The category selection stays as it is for the next entry.
            Button(
                onClick = {
                    onAddTransaction(title.value.trim(), amount, activeCategory)
                    title.value = ""
                    amountText.value = ""
                },
                enabled = isValid,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(
                    when (type) {
                        TransactionType.INCOME -> stringResource(R.string.tx_save_income)
                        TransactionType.EXPENSE -> stringResource(R.string.tx_save_expense)
                        TransactionType.TRANSFER -> stringResource(R.string.tx_save_transfer)
                    }
                )
            }
        }
    }
}
