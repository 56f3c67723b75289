/*
 * Lazy-list item that wraps the transaction entry form in a rounded, surface-colored card. It
 * holds every piece of form state and every callback the form needs. Each time it is composed, it
 * builds an EntryCardContent from them and runs that object's Content inside the card, so the card
 * itself adds no behavior. The MutableState fields are shared with whoever built this item, so
 * edits made inside the form are visible wherever else those states are read.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.quarario.app.data.TemplateGroup
import com.quarario.app.data.TransactionType

/**
 * The plain fields amount, activeCategory, isValid, type and groups are fixed when this item is
 * constructed, so showing changed values needs a new instance.
 */
private class EntryCardItem(
    private val title: MutableState<String>,
    private val amountText: MutableState<String>,
    private val activeGroup: TemplateGroup,
    private val onAddTransaction: (String, Long, String) -> Unit,
    private val amount: Long,
    private val activeCategory: String,
    private val isValid: Boolean,
    private val type: TransactionType,
    private val groups: List<TemplateGroup>,
    private val newGroupText: MutableState<String>,
    private val groupErrorMessage: MutableState<String?>,
    private val showAddGroupDialog: MutableState<Boolean>,
    private val selectedCategory: MutableState<String>,
    private val newQuickItemText: MutableState<String>,
    private val itemErrorMessage: MutableState<String?>,
    private val showAddQuickItemDialog: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        Card(
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
        ) {
            // Using with makes the freshly built EntryCardContent the receiver, so its Content
            // member composes inside the Card's content slot. A new EntryCardContent is built on
            // every recomposition.
            with(EntryCardContent(
                title = title,
                amountText = amountText,
                activeGroup = activeGroup,
                onAddTransaction = onAddTransaction,
                amount = amount,
                activeCategory = activeCategory,
                isValid = isValid,
                type = type,
                groups = groups,
                newGroupText = newGroupText,
                groupErrorMessage = groupErrorMessage,
                showAddGroupDialog = showAddGroupDialog,
                selectedCategory = selectedCategory,
                newQuickItemText = newQuickItemText,
                itemErrorMessage = itemErrorMessage,
                showAddQuickItemDialog = showAddQuickItemDialog
            )) { Content() }
        }
    }
}
