/*
 * Builds the transaction tab in Jetpack Compose. It merges the live month with the other loaded
 * months, derives running and per-account balances, and shows the chosen month as chat bubbles
 * above an entry card, optionally filtered by an applied search. The entry card goes through three
 * phases: pick a type, confirm an amount on the keypad, then the stages named by inputStageName.
 * StageAdvanceAction and StepBackAction move between those stages, and SubmitTransactionAction
 * saves at review. Screen-level state cells are handed down to the pickers, dialogs and action
 * objects, which read and write them directly. Stored data is changed through action objects built
 * from viewModel, and the dialogs drawn after the main Box show while their flag or id cell is
 * set.
 */
package com.quarario.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Backspace
import androidx.compose.material.icons.rounded.AccountBalanceWallet
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material.icons.rounded.Category
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Menu
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.quarario.app.R
import com.quarario.app.data.MonthKeyFormatter
import com.quarario.app.data.TemplateGroup
import com.quarario.app.data.TransactionChipModel
import com.quarario.app.data.TransactionRecord
import com.quarario.app.data.TransactionType
import kotlin.math.roundToInt

/**
 * The transaction tab: the balance card, the month's transactions as chat bubbles (each with the
 * balance after it and its edit, delete and receipt actions), and the staged input at the bottom:
 * type, amount on a calculator keypad, then description, source, destination and review. A
 * floating menu opens the search, the category model and the new cash account dialogs.
 */
@Composable
internal fun TransactionChatScreen(
    viewModel: FinanceViewModel,
    uiState: FinanceUiState,
    onTransactionSubmitted: (TransactionType, String) -> Unit = TransactionChatScreenCallback
) {
    // Taken here because the confirm and dialog callbacks below call context.getString outside
    // composition, where stringResource cannot be used.
    val context = LocalContext.current
    // Handed to the receipt export action; coroutines launched in a rememberCoroutineScope scope
    // are cancelled when this composable leaves the composition.
    val exportScope = rememberCoroutineScope()
    // Each action object is rebuilt only when viewModel changes, so the callbacks passed to
    // children keep the same identity across recompositions, which helps those children skip
    // recomposition.
    val onAddTransaction = remember(viewModel) { AddTransactionAction(viewModel) }
    val onUpdateTransaction = remember(viewModel) { UpdateTransactionAction(viewModel) }
    val onDeleteTransaction = remember(viewModel) { DeleteTransactionAction(viewModel) }
    val onAddTemplateGroup = remember(viewModel) { AddTemplateGroupAction(viewModel) }
    val onDeleteTemplateGroup = remember(viewModel) { DeleteTemplateGroupAction(viewModel) }
    val onAddTemplateQuickItem = remember(viewModel) { AddTemplateQuickItemAction(viewModel) }
    val onDeleteTemplateQuickItem = remember(viewModel) { DeleteTemplateQuickItemAction(viewModel) }
    val onAddCashAccount = remember(viewModel) { AddCashAccountAction(viewModel) }
    val onDeleteCashAccount = remember(viewModel) { DeleteCashAccountAction(viewModel) }
    val onApplyTransactionChipModel = remember(viewModel) { ApplyTransactionChipModelAction(viewModel) }
    // Keyed on the organisation mode and each school field, so a change to any of them builds a
    // new export action with the current values. The context and scope are not keys and are
    // captured at build time.
    val onPrintReceipt = remember(uiState.organizationMode, uiState.schoolName, uiState.schoolAddress, uiState.schoolPhone, uiState.schoolEmail) {
        ExportReceiptAction(exportScope, context, uiState.organizationMode, uiState.schoolName, uiState.schoolAddress, uiState.schoolPhone, uiState.schoolEmail)
    }

    // Input
    val selectedType = rememberSaveable { transactionChatScreenSelectedType() }
    val hasSelectedType = TransactionChatScreenHasSelectedType()
    // The raw keypad text, which may hold an unfinished expression. It is saved across recreation
    // and evaluated again on every recomposition below.
    val amountText = rememberSaveable { mutableStateOf("") }
    val nominalErrorMessage = TransactionChatScreenNominalErrorMessage()
    val isAmountConfirmed = TransactionChatScreenIsAmountConfirmed()
    val inputStageName = TransactionChatScreenInputStageName()
    val title = rememberSaveable { transactionChatScreenTitle() }
    val sourceText = rememberSaveable { transactionChatScreenSourceText() }
    val destinationText = TransactionChatScreenDestinationText()
    val fieldErrorMessage = TransactionChatScreenFieldErrorMessage()
    val hasPickedDescriptionCategory = TransactionChatScreenHasPickedDescriptionCategory()
    val requestDescriptionFocus = TransactionChatScreenRequestDescriptionFocus()
    val requestSourceFocus = TransactionChatScreenRequestSourceFocus()
    val requestDestinationFocus = TransactionChatScreenRequestDestinationFocus()
    val selectedIncomeCategory = TransactionChatScreenSelectedIncomeCategory()
    val selectedExpenseCategory = TransactionChatScreenSelectedExpenseCategory()
    val selectedCashAccount = TransactionChatScreenSelectedCashAccount()
    val selectedTransferSourceCashAccount = rememberSaveable { transactionChatScreenSelectedTransferSourceCashAccount() }
    val selectedTransferDestinationCashAccount = TransactionChatScreenSelectedTransferDestinationCashAccount()
    // Dialogs, search and the floating menu
    val showAddGroupDialog = rememberSaveable { transactionChatScreenShowAddGroupDialog() }
    val newGroupText = TransactionChatScreenNewGroupText()
    val groupErrorMessage = TransactionChatScreenGroupErrorMessage()
    val showAddQuickItemDialog = rememberSaveable { transactionChatScreenShowAddQuickItemDialog() }
    val newQuickItemText = TransactionChatScreenNewQuickItemText()
    val itemErrorMessage = TransactionChatScreenItemErrorMessage()
    val quickItemTargetGroupTitle = TransactionChatScreenQuickItemTargetGroupTitle()
    val showAddCashDialog = rememberSaveable { transactionChatScreenShowAddCashDialog() }
    val newCashText = TransactionChatScreenNewCashText()
    val showSearchDialog = rememberSaveable { transactionChatScreenShowSearchDialog() }
    val searchDialogInput = TransactionChatScreenSearchDialogInput()
    val transactionSearchQuery = rememberSaveable { transactionChatScreenTransactionSearchQuery() }
    // The month shown in the list and in the balance card. It starts at the active month on first
    // composition and is saved, so it does not follow a later change of uiState.activeMonthKey by
    // itself.
    val selectedMonthKey = rememberSaveable { mutableStateOf(uiState.activeMonthKey) }
    // The search dialog's month chips change only this copy. selectedMonthKey is passed to the
    // dialog's apply and clear actions, not to the chips.
    val searchDialogMonthKey = rememberSaveable { mutableStateOf(uiState.activeMonthKey) }
    val showTransactionChipModelDialog = rememberSaveable { transactionChatScreenShowTransactionChipModelDialog() }
    val hasPromptedTransactionChipModel = TransactionChatScreenHasPromptedTransactionChipModel()
    val editingTransactionId = TransactionChatScreenEditingTransactionId()
    val deletingTransactionId = TransactionChatScreenDeletingTransactionId()
    val floatingMenuOffsetX = TransactionChatScreenFloatingMenuOffsetX()
    val floatingMenuOffsetY = TransactionChatScreenFloatingMenuOffsetY()
    val isFloatingMenuCollapsed = TransactionChatScreenIsFloatingMenuCollapsed()

    // Everything derived below follows this type, so switching type changes the groups, the labels
    // and which cash cells are used.
    val type = selectedType.value
    // Transfers have no category groups, so both the category picker and the category-model prompt
    // are skipped for them.
    val groups = when (type) {
        TransactionType.INCOME -> uiState.incomeTemplateGroups
        TransactionType.EXPENSE -> uiState.expenseTemplateGroups
        TransactionType.TRANSFER -> emptyList()
    }
    // Income and expense keep separate selected categories, so switching type and back keeps each
    // type's choice.
    val selectedCategory = if (type == TransactionType.INCOME) selectedIncomeCategory else selectedExpenseCategory
    // Until a group is picked, the first one is the category.
    val activeGroup = groups.firstOrNull { it.title == selectedCategory.value } ?: groups.firstOrNull()
    // With no groups at all, activeGroup is null and the category becomes an empty string, which
    // the narrative then leaves out. A transfer always uses the default transfer category text.
    val activeCategory = if (type == TransactionType.TRANSFER) stringResource(R.string.tx_transfer_category_default) else activeGroup?.title.orEmpty()
    // An empty or unreadable expression yields 0, which the keypad's confirm rejects. The value is
    // recomputed from the text on every recomposition, so the keypad's "=" preview stays current.
    val amount = evaluateNominalExpression(amountText.value) ?: 0L
    // Income comes from a named source into a cash account, an expense leaves a cash account for
    // a named destination, and a transfer moves between two cash accounts.
    val sourceUsesCash = type != TransactionType.INCOME
    val destinationUsesCash = type != TransactionType.EXPENSE
    val sourceLabel = sourceLabelOf(type)
    val destinationLabel = destinationLabelOf(type)
    // Income and expense share selectedCashAccount, as the destination for income and the source
    // for expense. Only a transfer keeps two separate cells, so its two sides can differ.
    val sourceCash = if (type == TransactionType.TRANSFER) selectedTransferSourceCashAccount else selectedCashAccount
    val destinationCash = if (type == TransactionType.TRANSFER) selectedTransferDestinationCashAccount else selectedCashAccount
    // The detail stored with the transaction: the picked account name for a cash side, or the
    // typed text trimmed of surrounding spaces for a named side.
    val sourceDetail = if (sourceUsesCash) sourceCash.value else sourceText.value.trim()
    val destinationDetail = if (destinationUsesCash) destinationCash.value else destinationText.value.trim()
    // The stage is kept as its enum name. A missing or unknown name falls back to DESCRIPTION, so
    // an empty stage cell starts the form at the description.
    val inputStage = TransactionInputStage.entries.firstOrNull { it.name == inputStageName.value } ?: TransactionInputStage.DESCRIPTION

    // The active month is live; the other months come from the report's load of every month.
    val activeMonthKey = uiState.activeMonthKey
    // Active-month records are taken only from the live list, so a record present in both lists is
    // not counted twice. Sorting by timestamp, then by id for equal times, gives the fixed
    // oldest-first order that the running balance depends on.
    val allTransactions = remember(uiState.reportTransactions, uiState.currentMonthTransactions, activeMonthKey) {
        (uiState.reportTransactions.filter { it.monthKey != activeMonthKey } + uiState.currentMonthTransactions)
            .sortedWith(compareBy<TransactionRecord>({ it.timestamp }, { it.id }))
    }
    // A running total across every loaded month, stored per record. Income adds and expense
    // subtracts; a transfer leaves the total unchanged because it only moves money between
    // accounts. For income 100, expense 30 and transfer 50 in that order, the stored values are
    // 100, 70, 70.
    val balanceAfter = remember(allTransactions) {
        var running = 0L
        allTransactions.associate { record ->
            running += when (record.type) {
                TransactionType.INCOME -> record.amount
                TransactionType.EXPENSE -> -record.amount
                TransactionType.TRANSFER -> 0L
            }
            // Keyed by TransactionListKey rather than by id, the same key the list rows use, so
            // each bubble looks up the total for its own record.
            TransactionListKey(record) to running
        }
    }
    // Per-account balances are computed from every loaded month, not only the shown one. They are
    // recomputed only when the records or the account list change.
    val cashBalances = remember(allTransactions, uiState.cashAccounts) { computeCashAccountBalances(allTransactions, uiState.cashAccounts) }
    // The applied query, trimmed. It is the text set through the search dialog, not what is
    // currently being typed in it.
    val normalizedSearchQuery = transactionSearchQuery.value.trim()
    val monthTransactions = allTransactions.filter { it.monthKey == selectedMonthKey.value }
    // A blank query keeps every record of the month. Otherwise a record stays when its title,
    // category, source, destination or input-by name contains the query ignoring case, so "kas"
    // matches a source named "Kas Utama".
    val visibleTransactions = monthTransactions.filter { record ->
        normalizedSearchQuery.isBlank() ||
            listOf(record.title, record.category, record.sourceDetail, record.destinationDetail, record.inputByName)
                .any { it.contains(normalizedSearchQuery, ignoreCase = true) }
    }
    // The months offered in the search dialog: archived keys, the active key and the month of any
    // loaded record, without duplicates and in descending string order.
    val monthKeys = (uiState.archiveMonthKeys + activeMonthKey + allTransactions.map { it.monthKey }).distinct().sortedDescending()

    Box(modifier = Modifier.fillMaxSize()) {
        // One list, as in a chat: the balance card, the month's transactions, then the input. Its
        // right margin keeps the floating menu's starting place clear.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 12.dp, top = 12.dp, end = 60.dp, bottom = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The total is the sum of all cash account balances over every loaded month. Income
            // and expense count only the selected month and ignore the search filter.
            item {
                BalanceHeroCard(
                    balance = cashBalances.sumOf { it.balance },
                    income = monthTransactions.filter { it.type == TransactionType.INCOME }.sumOf { it.amount },
                    expense = monthTransactions.filter { it.type == TransactionType.EXPENSE }.sumOf { it.amount },
                    header = MonthKeyFormatter.monthLabel(selectedMonthKey.value),
                    cashBalances = cashBalances
                )
            }
            // Shown only while a query is applied, as a reminder that the list below is filtered.
            if (normalizedSearchQuery.isNotBlank()) {
                item {
                    Text(
                        text = "${stringResource(R.string.tx_search_active)}: $normalizedSearchQuery",
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.primary
                    )
                }
            }
            // Reached both for a month without records and for an applied query that matches none
            // of them.
            if (visibleTransactions.isEmpty()) {
                item {
                    SearchEmptyStateItem(
                        normalizedSearchQuery,
                        activeMonthKey,
                        MonthKeyFormatter.monthLabel(selectedMonthKey.value),
                        selectedMonthKey
                    ).invoke(this)
                }
            }
            // Rows are keyed by TransactionListKey, so a row keeps its identity when records above
            // it are added or removed. The same key reads the running balance, and a missing entry
            // shows 0.
            items(visibleTransactions, key = TransactionListKey) { record ->
                TransactionChatBubble(
                    transaction = record,
                    balanceAfterTransaction = balanceAfter[TransactionListKey(record)] ?: 0L,
                    inputByPhotoBase64 = uiState.userPhotoByUsername[record.inputByUsername].orEmpty(),
                    onEditTransaction = SelectEditingTransaction(editingTransactionId),
                    onDeleteTransaction = SelectDeletingTransaction(deletingTransactionId),
                    onPrintReceipt = onPrintReceipt
                )
            }
            // The entry card is the last item, so it sits below the newest bubble, as in a chat.
            item {
                Card(
                    shape = RoundedCornerShape(20.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Column(
                        modifier = Modifier.padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The three phases run in order: pick a type, confirm an amount, then fill
                        // the staged fields. Picking a type also clears any earlier amount error.
                        if (!hasSelectedType.value) {
                            Text(stringResource(R.string.tx_prompt), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                TransactionType.entries.forEach { option ->
                                    Button(modifier = Modifier.weight(1f), contentPadding = PaddingValues(4.dp), onClick = {
                                        selectedType.value = option
                                        hasSelectedType.value = true
                                        nominalErrorMessage.value = null
                                    }) { Text(typeLabelOf(option)) }
                                }
                            }
                        } else if (!isAmountConfirmed.value) {
                            // onChangeType clears only hasSelectedType, so the typed amount
                            // survives going back to the type buttons and returning.
                            AmountKeypad(
                                type = type,
                                amountText = amountText,
                                amount = amount,
                                nominalErrorMessage = nominalErrorMessage,
                                onChangeType = { hasSelectedType.value = false },
                                onConfirm = {
                                    // A zero, empty or unreadable amount stays on the keypad.
                                    if (amount <= 0L) {
                                        nominalErrorMessage.value = context.getString(R.string.tx_error_amount_must_be_positive)
                                    } else {
                                        // The text is replaced with the evaluated number, so an
                                        // expression is not kept once confirmed and a later return
                                        // to the keypad shows plain digits.
                                        amountText.value = amount.toString()
                                        nominalErrorMessage.value = null
                                        isAmountConfirmed.value = true
                                        requestDescriptionFocus.value = true
                                        // A type without any category group asks once for a category model.
                                        if (type != TransactionType.TRANSFER && groups.isEmpty() && !hasPromptedTransactionChipModel.value) {
                                            // The prompted flag is set before opening, so later
                                            // confirms do not reopen the dialog. It opens only
                                            // when the type has no groups.
                                            hasPromptedTransactionChipModel.value = true
                                            showTransactionChipModelDialog.value = true
                                        }
                                    }
                                }
                            )
                        } else {
                            // The confirmed type and amount stay as a header above every later
                            // stage.
                            Text(
                                text = "${typeLabelOf(type)} ${amount.toRupiah()}",
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.SemiBold
                            )
                            // Each typed stage owns a FocusRequester and a FocusRequestEffect, so
                            // focus moves into its field only when the matching request flag is
                            // set.
                            when (inputStage) {
                                TransactionInputStage.DESCRIPTION -> {
                                    // Remembered inside the stage branch, so a new requester is
                                    // made each time this stage enters the composition.
                                    val descriptionFocus = remember { FocusRequester() }
                                    FocusRequestEffect(requestDescriptionFocus, descriptionFocus)
                                    OutlinedTextField(
                                        value = title.value,
                                        onValueChange = TitleChangeAction(title, fieldErrorMessage),
                                        label = {
                                            Text(stringResource(if (type == TransactionType.TRANSFER) R.string.tx_transfer_description_hint else R.string.tx_description))
                                        },
                                        singleLine = true,
                                        modifier = Modifier.fillMaxWidth().focusRequester(descriptionFocus)
                                    )
                                    // Transfers show a note instead of the picker, since their
                                    // category is the fixed default text.
                                    if (type == TransactionType.TRANSFER) {
                                        Text(stringResource(R.string.tx_transfer_group_not_used), style = MaterialTheme.typography.bodySmall)
                                    } else {
                                        CategoryPicker(
                                            type = type,
                                            groups = groups,
                                            activeGroup = activeGroup,
                                            title = title,
                                            selectedCategory = selectedCategory,
                                            hasPickedDescriptionCategory = hasPickedDescriptionCategory,
                                            newGroupText = newGroupText,
                                            groupErrorMessage = groupErrorMessage,
                                            showAddGroupDialog = showAddGroupDialog,
                                            newQuickItemText = newQuickItemText,
                                            itemErrorMessage = itemErrorMessage,
                                            showAddQuickItemDialog = showAddQuickItemDialog,
                                            quickItemTargetGroupTitle = quickItemTargetGroupTitle,
                                            onDeleteTemplateGroup = onDeleteTemplateGroup,
                                            onDeleteTemplateQuickItem = onDeleteTemplateQuickItem
                                        )
                                    }
                                }

                                // For income the source is typed. For expense and transfer it is a
                                // cash account picked from uiState.cashAccounts into the source
                                // cash cell.
                                TransactionInputStage.SOURCE -> if (sourceUsesCash) {
                                    CashAccountPicker(sourceLabel, uiState.cashAccounts, sourceCash, fieldErrorMessage, newCashText, showAddCashDialog, onDeleteCashAccount)
                                } else {
                                    val sourceFocus = remember { FocusRequester() }
                                    FocusRequestEffect(requestSourceFocus, sourceFocus)
                                    OutlinedTextField(
                                        value = sourceText.value,
                                        onValueChange = TitleChangeAction(sourceText, fieldErrorMessage),
                                        label = { Text(sourceLabel) },
                                        singleLine = true,
                                        modifier = Modifier.fillMaxWidth().focusRequester(sourceFocus)
                                    )
                                }

                                // For expense the destination is typed. For income and transfer it
                                // is a cash account picked into the destination cash cell that
                                // destinationDetail reads.
                                TransactionInputStage.DESTINATION -> if (destinationUsesCash) {
                                    CashAccountPicker(destinationLabel, uiState.cashAccounts, destinationCash, fieldErrorMessage, newCashText, showAddCashDialog, onDeleteCashAccount)
                                } else {
                                    val destinationFocus = remember { FocusRequester() }
                                    FocusRequestEffect(requestDestinationFocus, destinationFocus)
                                    OutlinedTextField(
                                        value = destinationText.value,
                                        onValueChange = TitleChangeAction(destinationText, fieldErrorMessage),
                                        label = { Text(destinationLabel) },
                                        singleLine = true,
                                        modifier = Modifier.fillMaxWidth().focusRequester(destinationFocus)
                                    )
                                }

                                // The review shows the narrative as the saved bubble would, using
                                // the current user's name and photo and start alignment whatever
                                // the type.
                                TransactionInputStage.REVIEW -> {
                                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                                        TransactionChatBubbleReviewAvatar(uiState.currentUserName, uiState.currentUserPhotoBase64).invoke(this)
                                        TransactionChatBubbleReviewParagraph(
                                            isPreview = true,
                                            narrative = transactionNarrative(type, title.value.trim(), amount, activeCategory, sourceDetail, destinationDetail),
                                            textAlign = TextAlign.Start
                                        ).invoke(this)
                                    }
                                    // Rebuilt on every recomposition, so it always holds the
                                    // current amount, category and details. It also receives the
                                    // cells of the form, the search and the selected month.
                                    val submit = SubmitTransactionAction(
                                        onAddTransaction, amount, activeCategory, sourceDetail, destinationDetail, activeMonthKey,
                                        selectedType, title, sourceText, destinationText, amountText, hasSelectedType, isAmountConfirmed,
                                        hasPickedDescriptionCategory, inputStageName, nominalErrorMessage, fieldErrorMessage,
                                        selectedMonthKey, transactionSearchQuery
                                    )
                                    // The title is read before submit() because submit() is handed
                                    // the title cell. The external callback therefore gets the
                                    // text as it stood at review, even if that cell changes.
                                    Button(
                                        onClick = {
                                            val submittedTitle = title.value.trim()
                                            submit()
                                            onTransactionSubmitted(type, submittedTitle)
                                        },
                                        modifier = Modifier.fillMaxWidth(),
                                        content = { TransactionSaveButtonLabel(selectedType).invoke(this) }
                                    )
                                }
                            }
                            // One error line shared by the description, source and destination
                            // stages, showing whichever stage set it.
                            fieldErrorMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
                            // Review has only the save button; every other stage gets the back and
                            // next buttons.
                            if (inputStage != TransactionInputStage.REVIEW) {
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    // Its label depends on the stage. The action is given
                                    // isAmountConfirmed along with the stage cell and the focus
                                    // flags, so it can reach the keypad as well as earlier stages.
                                    OutlinedButton(
                                        onClick = StepBackAction(
                                            inputStage, sourceUsesCash, isAmountConfirmed, requestDescriptionFocus,
                                            requestSourceFocus, requestDestinationFocus, inputStageName, fieldErrorMessage
                                        ),
                                        content = { EditAmountOrBackLabel(inputStage).invoke(this) }
                                    )
                                    // The advance action gets each side's detail and label,
                                    // whether that side is a cash side, and the title, error,
                                    // stage and focus cells, so checking the current stage and
                                    // moving on happen in one place.
                                    Button(
                                        onClick = StageAdvanceAction(
                                            inputStage, context, sourceUsesCash, sourceDetail, sourceLabel, destinationUsesCash,
                                            destinationDetail, destinationLabel, title, fieldErrorMessage, inputStageName,
                                            requestSourceFocus, requestDestinationFocus, selectedType
                                        )
                                    ) { Text(TRANSACTION_NEXT_LABEL) }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The floating menu can be dragged anywhere over the list and collapsed to one button.
        Column(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(8.dp)
                .offset { IntOffset(floatingMenuOffsetX.value.roundToInt(), floatingMenuOffsetY.value.roundToInt()) }
                .pointerInput(Unit) {
                    // The block is keyed on Unit, so it is set up once. Each drag event is
                    // consumed and its delta added to the offset cells. Those cells are read only
                    // inside the offset lambda during placement, so moving the menu does not
                    // recompose the screen.
                    detectDragGestures { change, drag ->
                        change.consume()
                        floatingMenuOffsetX.value += drag.x
                        floatingMenuOffsetY.value += drag.y
                    }
                },
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.End
        ) {
            // The top button only flips the collapsed flag. Its icon is the menu icon when
            // collapsed and the close icon when open.
            SmallFloatingActionButton(onClick = { isFloatingMenuCollapsed.value = !isFloatingMenuCollapsed.value }) {
                Icon(if (isFloatingMenuCollapsed.value) Icons.Rounded.Menu else Icons.Rounded.Close, contentDescription = "Menu transaksi")
            }
            // When collapsed, only the toggle button remains, leaving more of the list uncovered.
            if (!isFloatingMenuCollapsed.value) {
                SmallFloatingActionButton(onClick = {
                    // The dialog starts from the applied query and month.
                    searchDialogInput.value = transactionSearchQuery.value
                    searchDialogMonthKey.value = selectedMonthKey.value
                    showSearchDialog.value = true
                }) {
                    Icon(Icons.Rounded.Search, contentDescription = stringResource(R.string.tx_search_transactions))
                }
                // Opens the category-model dialog at any time, independent of the one-time prompt
                // after the amount step.
                SmallFloatingActionButton(onClick = { showTransactionChipModelDialog.value = true }) {
                    Icon(Icons.Rounded.Category, contentDescription = TRANSACTION_CHIP_MODEL_TITLE)
                }
                // The name field is cleared before opening so an earlier name does not reappear.
                // The cash picker's add button does the same.
                SmallFloatingActionButton(onClick = {
                    newCashText.value = ""
                    showAddCashDialog.value = true
                }) {
                    Icon(Icons.Rounded.AccountBalanceWallet, contentDescription = stringResource(R.string.tx_add_cash_account))
                }
            }
        }
    }

    // The trimmed name is checked only against the current type's groups, so the same name may
    // exist for both income and expense.
    if (showAddGroupDialog.value) {
        NameInputDialog(
            title = stringResource(R.string.tx_add_group),
            label = stringResource(R.string.tx_group_name),
            text = newGroupText,
            errorMessage = groupErrorMessage,
            onDismiss = { showAddGroupDialog.value = false },
            onConfirm = { name ->
                when {
                    // The empty check runs first, so a blank entry never reaches the duplicate
                    // check.
                    name.isEmpty() -> groupErrorMessage.value = context.getString(R.string.tx_error_group_required)
                    // Duplicates are matched ignoring case, so "Gaji" is refused when "gaji"
                    // already exists.
                    groups.any { it.title.equals(name, ignoreCase = true) } -> groupErrorMessage.value = context.getString(R.string.tx_error_group_exists)
                    else -> {
                        onAddTemplateGroup(type, name)
                        // The new group becomes the selected category at once. Until it appears in
                        // groups, activeGroup falls back to the first group.
                        selectedCategory.value = name
                        showAddGroupDialog.value = false
                    }
                }
            }
        )
    }
    // The target group is looked up by exact title on every recomposition. If it disappears while
    // the dialog is open, the confirm reports that a group must be selected.
    if (showAddQuickItemDialog.value) {
        val targetGroup = groups.firstOrNull { it.title == quickItemTargetGroupTitle.value }
        NameInputDialog(
            title = stringResource(R.string.tx_add_quick_item),
            label = stringResource(R.string.tx_item_name_for),
            text = newQuickItemText,
            errorMessage = itemErrorMessage,
            onDismiss = { showAddQuickItemDialog.value = false },
            onConfirm = { name ->
                when {
                    // A missing group is reported before the name is checked.
                    targetGroup == null -> itemErrorMessage.value = context.getString(R.string.tx_error_group_must_be_selected)
                    name.isEmpty() -> itemErrorMessage.value = context.getString(R.string.tx_error_item_required)
                    // Within the target group, item names are matched ignoring case.
                    targetGroup.items.any { it.equals(name, ignoreCase = true) } -> itemErrorMessage.value = context.getString(R.string.tx_error_item_exists)
                    else -> {
                        onAddTemplateQuickItem(type, targetGroup.title, name)
                        showAddQuickItemDialog.value = false
                    }
                }
            }
        )
    }
    // The error cell lives inside this branch, so it starts empty each time the dialog opens.
    if (showAddCashDialog.value) {
        // Not saved and not shared, unlike the group and item errors, which live at screen level.
        val cashErrorMessage = remember { mutableStateOf<String?>(null) }
        NameInputDialog(
            title = stringResource(R.string.tx_add_cash_account),
            label = stringResource(R.string.tx_cash_account_name),
            text = newCashText,
            errorMessage = cashErrorMessage,
            onDismiss = { showAddCashDialog.value = false },
            onConfirm = { name ->
                when {
                    name.isEmpty() -> cashErrorMessage.value = context.getString(R.string.tx_error_cash_required)
                    // Account names are compared ignoring case against all accounts, not per type.
                    uiState.cashAccounts.any { it.equals(name, ignoreCase = true) } -> cashErrorMessage.value = context.getString(R.string.tx_error_cash_exists)
                    else -> {
                        onAddCashAccount(name)
                        showAddCashDialog.value = false
                    }
                }
            }
        )
    }
    // The dialog edits only searchDialogInput and searchDialogMonthKey. Dismissing it hands its
    // action only the visibility flag, so the applied query and month stay as they were. The clear
    // button's action also receives activeMonthKey and both copies of the query and the month.
    if (showSearchDialog.value) {
        AlertDialog(
            onDismissRequest = CloseSearchDialog(showSearchDialog),
            title = { Text(stringResource(R.string.tx_search_dialog_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Typing changes only the dialog's copy of the query; the list keeps using the
                    // applied one.
                    OutlinedTextField(
                        value = searchDialogInput.value,
                        onValueChange = SearchInputChange(searchDialogInput),
                        label = { Text(stringResource(R.string.tx_search_hint)) },
                        singleLine = true
                    )
                    Text(stringResource(R.string.tx_history_month_label), style = MaterialTheme.typography.labelMedium)
                    Row(
                        modifier = Modifier.horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // One chip per month from monthKeys, scrolling sideways. The selected chip
                        // marks the dialog's copy of the month.
                        monthKeys.forEach { monthKey ->
                            FilterChip(
                                selected = searchDialogMonthKey.value == monthKey,
                                onClick = SelectSearchMonth(monthKey, searchDialogMonthKey),
                                label = { Text(MonthKeyFormatter.monthLabel(monthKey)) }
                            )
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = ApplySearchDialog(searchDialogInput, transactionSearchQuery, searchDialogMonthKey, selectedMonthKey, showSearchDialog)) {
                    Text(stringResource(R.string.tx_search_dialog_apply))
                }
            },
            dismissButton = {
                TextButton(
                    onClick = ResetSearchAndSelectMonth(activeMonthKey, transactionSearchQuery, searchDialogInput, selectedMonthKey, searchDialogMonthKey, showSearchDialog)
                ) { Text(stringResource(R.string.tx_search_dialog_clear)) }
            }
        )
    }
    // Opened from the floating menu, or once automatically after an amount is confirmed for a type
    // without groups.
    if (showTransactionChipModelDialog.value) {
        AlertDialog(
            onDismissRequest = { showTransactionChipModelDialog.value = false },
            title = { Text(TRANSACTION_CHIP_MODEL_TITLE) },
            text = {
                Column {
                    // Every model is listed in enum order.
                    TransactionChipModel.entries.forEach { model ->
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.fillMaxWidth().clickable {
                                // Tapping a row applies its model and closes the dialog at once.
                                onApplyTransactionChipModel(model)
                                showTransactionChipModelDialog.value = false
                            }
                        ) {
                            // The radio button has no handler of its own, so the whole row is the
                            // touch target. Its mark follows uiState and shows the model currently
                            // applied.
                            RadioButton(selected = uiState.transactionChipModel == model, onClick = null)
                            Text(model.label, modifier = Modifier.padding(start = 8.dp))
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { showTransactionChipModelDialog.value = false }) { Text(stringResource(R.string.tx_back)) }
            }
        )
    }
    // A record matching the id in the selected month wins; otherwise the first match in any month
    // is used. If nothing matches, no dialog is drawn.
    val transactionToEdit = editingTransactionId.value?.let { id -> allTransactions.firstOrNull { it.id == id && it.monthKey == selectedMonthKey.value } ?: allTransactions.firstOrNull { it.id == id } }
    if (transactionToEdit != null) {
        EditTransactionDialog(transactionToEdit, onUpdateTransaction, editingTransactionId)
    }
    // Same lookup as the edit dialog. The delete action is given both the id and the found
    // record's own month.
    val transactionToDelete = deletingTransactionId.value?.let { id -> allTransactions.firstOrNull { it.id == id && it.monthKey == selectedMonthKey.value } ?: allTransactions.firstOrNull { it.id == id } }
    if (transactionToDelete != null) {
        AlertDialog(
            onDismissRequest = { deletingTransactionId.value = null },
            title = { Text(stringResource(R.string.tx_delete_transaction_title)) },
            text = { Text(stringResource(R.string.tx_delete_transaction_message)) },
            confirmButton = {
                TextButton(onClick = {
                    onDeleteTransaction(transactionToDelete.id, transactionToDelete.monthKey)
                    deletingTransactionId.value = null
                }) { Text(stringResource(R.string.tx_delete)) }
            },
            dismissButton = {
                TextButton(onClick = { deletingTransactionId.value = null }) { Text(stringResource(R.string.tx_back)) }
            }
        )
    }
}

/**
 * Fixed labels used where there is no string resource: the category-model title and the next
 * buttons of the keypad and the stages.
 */
private const val TRANSACTION_CHIP_MODEL_TITLE = "Model kategori"
private const val TRANSACTION_NEXT_LABEL = "Lanjut"

/**
 * The balance card over the transactions: the header, the total cash balance, the month's income
 * and expense, and each cash account's balance.
 */
@Composable
internal fun BalanceHeroCard(
    balance: Long,
    income: Long,
    expense: Long,
    header: String,
    modifier: Modifier = Modifier,
    cashBalances: List<CashAccountBalance> = emptyList()
) {
    Card(
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primary),
        modifier = modifier.fillMaxWidth()
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(header, style = MaterialTheme.typography.labelMedium, color = Color.White.copy(alpha = 0.85f))
            Text(stringResource(R.string.tx_cash_balance_total), style = MaterialTheme.typography.bodySmall, color = Color.White.copy(alpha = 0.85f))
            // Shown larger than the month figures because it is the total over all accounts.
            Text(balance.toRupiah(), style = MaterialTheme.typography.headlineSmall, color = Color.White, fontWeight = FontWeight.SemiBold)
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                Text("${stringResource(R.string.tx_in)} ${income.toRupiah()}", style = MaterialTheme.typography.bodySmall, color = Color.White)
                Text("${stringResource(R.string.tx_out)} ${expense.toRupiah()}", style = MaterialTheme.typography.bodySmall, color = Color.White)
            }
            // The per-account row is skipped when there are no accounts, and it scrolls sideways
            // when the accounts do not fit.
            if (cashBalances.isNotEmpty()) {
                Row(modifier = Modifier.horizontalScroll(rememberScrollState())) {
                    cashBalances.forEach { TransactionBalanceHeroCardRow(it).invoke() }
                }
            }
        }
    }
}

/** The card shown for a type with no transaction in the month. */
@Composable
internal fun EmptyStateCard(type: TransactionType) {
    Card(
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        // The when covers every type, so a new TransactionType value needs its own message here.
        EmptyMessageContent(
            stringResource(
                when (type) {
                    TransactionType.INCOME -> R.string.tx_empty_income_month
                    TransactionType.EXPENSE -> R.string.tx_empty_expense_month
                    TransactionType.TRANSFER -> R.string.tx_empty_transfer_month
                }
            )
        ).invoke(this)
    }
}

/** One transaction as a chat bubble: income on the left, expense on the right, transfer centred. */
@Composable
private fun TransactionChatBubble(
    transaction: TransactionRecord,
    balanceAfterTransaction: Long,
    inputByPhotoBase64: String,
    onEditTransaction: (TransactionRecord) -> Unit,
    onDeleteTransaction: (TransactionRecord) -> Unit,
    onPrintReceipt: (TransactionRecord) -> Unit
) {
    // The accent colours the balance line drawn under the bubble.
    val accentColor = when (transaction.type) {
        TransactionType.INCOME -> Color(0xFF15803D)
        TransactionType.EXPENSE -> Color(0xFFB91C1C)
        TransactionType.TRANSFER -> Color(0xFF1D4ED8)
    }
    // Income sits at the start, expense at the end and transfers in the middle, with the text
    // aligned to match.
    val (alignment, textAlign) = when (transaction.type) {
        TransactionType.INCOME -> Alignment.Start to TextAlign.Start
        TransactionType.EXPENSE -> Alignment.End to TextAlign.End
        TransactionType.TRANSFER -> Alignment.CenterHorizontally to TextAlign.Center
    }
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = alignment) {
        // Capped at 320dp so long text wraps instead of stretching across the screen, which keeps
        // the side alignment visible.
        Card(
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            modifier = Modifier.widthIn(max = 320.dp)
        ) {
            Row(
                modifier = Modifier.padding(10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                TransactionChatBubbleReviewAvatar(transaction.inputByName, inputByPhotoBase64).invoke(this)
                TransactionChatBubbleReviewParagraph(
                    isPreview = false,
                    narrative = transactionNarrative(
                        transaction.type, transaction.title, transaction.amount, transaction.category,
                        transaction.sourceDetail, transaction.destinationDetail
                    ),
                    textAlign = textAlign
                ).invoke(this)
            }
            // The record's time and its sync state on one line.
            Text(
                text = "${transaction.timestamp.toDateTimeLabel()} · " +
                    stringResource(if (transaction.isSynced) R.string.tx_sync_done else R.string.tx_sync_pending),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 10.dp)
            )
            // Each button hands this record to its callback. The screen's edit and delete
            // callbacks are built from the editing and deleting id cells that the dialogs at the
            // end of the screen read.
            Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                TextButton(onClick = TransactionChatBubbleEditAction(onEditTransaction, transaction)) { Text(stringResource(R.string.tx_edit)) }
                TextButton(onClick = TransactionChatBubbleDeleteAction(onDeleteTransaction, transaction)) { Text(stringResource(R.string.tx_delete)) }
                TextButton(onClick = TransactionChatBubblePrintAction(onPrintReceipt, transaction)) { Text(stringResource(R.string.tx_print_receipt)) }
            }
        }
        // The running balance after this record, in the type's accent colour, below the card.
        TransactionChatBubbleBalanceLabel(balanceAfterTransaction, accentColor).invoke()
    }
}

/** The calculator keypad of the amount step; operators are evaluated with precedence. */
@Composable
private fun AmountKeypad(
    type: TransactionType,
    amountText: MutableState<String>,
    amount: Long,
    nominalErrorMessage: MutableState<String?>,
    onChangeType: () -> Unit,
    onConfirm: () -> Unit
) {
    val context = LocalContext.current
    // Built on every recomposition from the shared text and error cells, so each key writes
    // straight into the screen's amount state.
    val appendChunk = AppendChunkAction(amountText, nominalErrorMessage)
    val appendOperator = AppendOperatorAction(amountText, nominalErrorMessage)
    Text(
        text = stringResource(
            when (type) {
                TransactionType.INCOME -> R.string.tx_add_income
                TransactionType.EXPENSE -> R.string.tx_add_expense
                TransactionType.TRANSFER -> R.string.tx_add_transfer
            }
        ),
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.SemiBold
    )
    Text(stringResource(R.string.tx_amount_label), style = MaterialTheme.typography.labelMedium)
    // An empty text shows 0 rather than a blank line.
    Text(amountText.value.ifEmpty { "0" }, style = MaterialTheme.typography.headlineSmall)
    // Shows the evaluated result of the current text; an unreadable expression shows the value of
    // 0.
    Text("= ${amount.toRupiah()}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    nominalErrorMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
    // A 4 by 4 grid. The operator symbols on the keys are mapped below to the ASCII operators the
    // expression text uses.
    val keys = listOf(
        listOf("7", "8", "9", "÷"),
        listOf("4", "5", "6", "×"),
        listOf("1", "2", "3", "−"),
        listOf("000", "0", "⌫", "+")
    )
    keys.forEach { row ->
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth()) {
            // Each when branch is a block whose value is the click lambda, hence the double
            // braces. Digits and "000" are appended as text chunks.
            row.forEach { key ->
                val onClick: () -> Unit = when (key) {
                    "÷" -> { { appendOperator('/') } }
                    "×" -> { { appendOperator('*') } }
                    "−" -> { { appendOperator('-') } }
                    "+" -> { { appendOperator('+') } }
                    "⌫" -> DeleteLastDigitAction(amountText, nominalErrorMessage)
                    else -> { { appendChunk(key) } }
                }
                OutlinedButton(onClick = onClick, modifier = Modifier.weight(1f), contentPadding = PaddingValues(4.dp)) {
                    if (key == "⌫") {
                        Icon(Icons.AutoMirrored.Rounded.Backspace, contentDescription = "Hapus digit")
                    } else {
                        Text(key)
                    }
                }
            }
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth()) {
        OutlinedButton(onClick = ClearAmountAndNominalError(amountText, nominalErrorMessage), modifier = Modifier.weight(1f)) { Text("C") }
        // "=" evaluates the text in place through EvaluateAmountAction. Confirming works without
        // it because onConfirm reads the already evaluated amount.
        OutlinedButton(onClick = EvaluateAmountAction(context, amountText, nominalErrorMessage), modifier = Modifier.weight(1f)) { Text("=") }
        // The next button is twice as wide as the C and "=" buttons.
        Button(onClick = onConfirm, modifier = Modifier.weight(2f)) { Text(TRANSACTION_NEXT_LABEL) }
    }
    // Goes back to the type buttons through onChangeType, keeping the typed amount.
    TextButton(onClick = onChangeType) { Text(stringResource(R.string.tx_back)) }
}

/**
 * The category of the description step: the type's groups, the active group's quick items, and
 * menus that pick or delete a group or a quick item.
 */
@Composable
private fun CategoryPicker(
    type: TransactionType,
    groups: List<TemplateGroup>,
    activeGroup: TemplateGroup?,
    title: MutableState<String>,
    selectedCategory: MutableState<String>,
    hasPickedDescriptionCategory: MutableState<Boolean>,
    newGroupText: MutableState<String>,
    groupErrorMessage: MutableState<String?>,
    showAddGroupDialog: MutableState<Boolean>,
    newQuickItemText: MutableState<String>,
    itemErrorMessage: MutableState<String?>,
    showAddQuickItemDialog: MutableState<Boolean>,
    quickItemTargetGroupTitle: MutableState<String>,
    onDeleteTemplateGroup: (TransactionType, String) -> Unit,
    onDeleteTemplateQuickItem: (TransactionType, String, String) -> Unit
) {
    // Open flags for the two menus. They are local to the picker and not saved, so both start
    // closed.
    val showGroupMenu = remember { mutableStateOf(false) }
    val showItemMenu = remember { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.tx_category_title), style = MaterialTheme.typography.labelMedium, modifier = Modifier.weight(1f))
        Box {
            IconButton(onClick = { showGroupMenu.value = true }) {
                Icon(Icons.Rounded.MoreVert, contentDescription = stringResource(R.string.tx_category_title))
            }
            // Picking a group from the menu does the same as tapping its chip: it selects the
            // category and marks that a category was picked.
            TransactionContextMenu(
                expanded = showGroupMenu,
                items = groups.map { it.title },
                selectedItem = activeGroup?.title,
                onSelect = { picked ->
                    selectedCategory.value = picked
                    hasPickedDescriptionCategory.value = true
                },
                onDelete = { groupTitle -> onDeleteTemplateGroup(type, groupTitle) }
            )
        }
    }
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A chip is selected when its title equals the active group's, so before any pick the
        // first chip shows as selected.
        groups.forEach { group ->
            FilterChip(
                selected = activeGroup?.title == group.title,
                onClick = {
                    SelectGroupCategory(group, selectedCategory).invoke()
                    hasPickedDescriptionCategory.value = true
                },
                label = { GroupTitleText(group).invoke() }
            )
        }
        // The new-group dialog is drawn by the screen; this button only receives that dialog's
        // name, error and open cells.
        TextButton(onClick = ShowAddGroupDialog(newGroupText, groupErrorMessage, showAddGroupDialog)) {
            Text(stringResource(R.string.tx_new_group_action))
        }
    }
    // Quick items belong to the active group, so with no groups this whole section is hidden.
    if (activeGroup != null) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.tx_quick_item_label, activeGroup.title), style = MaterialTheme.typography.labelMedium, modifier = Modifier.weight(1f))
            Box {
                IconButton(onClick = { showItemMenu.value = true }) {
                    Icon(Icons.Rounded.MoreVert, contentDescription = stringResource(R.string.tx_quick_item))
                }
                // The menu marks the item equal to the current title, so a typed title that
                // matches an item shows that item as selected.
                TransactionContextMenu(
                    expanded = showItemMenu,
                    items = activeGroup.items,
                    selectedItem = title.value,
                    onSelect = { picked -> SelectQuickItem(picked, title).invoke() },
                    onDelete = { itemTitle -> onDeleteTemplateQuickItem(type, activeGroup.title, itemTitle) }
                )
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Tapping a quick item chip sets the description through SelectQuickItem, the same
            // action the item menu uses.
            activeGroup.items.forEach { item ->
                AssistChip(onClick = SelectQuickItem(item, title), label = { QuickItemText(item).invoke() })
            }
            // The target group's title is stored first because the screen-level dialog finds the
            // group by this title when confirming.
            TextButton(onClick = {
                quickItemTargetGroupTitle.value = activeGroup.title
                ShowAddQuickItemDialog(newQuickItemText, itemErrorMessage, showAddQuickItemDialog).invoke()
            }) { Text(stringResource(R.string.tx_new_item_action)) }
        }
    }
}

/**
 * The cash account of a source or destination: a button showing the chosen one opens the
 * accounts to pick from, each with its delete button.
 */
@Composable
private fun CashAccountPicker(
    label: String,
    cashAccounts: List<String>,
    selected: MutableState<String>,
    fieldErrorMessage: MutableState<String?>,
    newCashText: MutableState<String>,
    showAddCashDialog: MutableState<Boolean>,
    onDeleteCashAccount: (String) -> Unit
) {
    // A menu flag local to this picker, so the source and destination pickers each have their own.
    val showMenu = remember { mutableStateOf(false) }
    Text(label, style = MaterialTheme.typography.labelMedium)
    Box {
        OutlinedButton(onClick = { showMenu.value = true }, modifier = Modifier.fillMaxWidth()) {
            // A blank selection shows "-" so the button never looks empty.
            Text(selected.value.ifBlank { "-" }, modifier = Modifier.weight(1f))
            Icon(Icons.Rounded.ArrowDropDown, contentDescription = label)
        }
        // Picking an account clears the shared stage error at once. Deleting goes straight to
        // onDeleteCashAccount without a confirmation here.
        TransactionContextMenu(
            expanded = showMenu,
            items = cashAccounts,
            selectedItem = selected.value,
            onSelect = { picked ->
                selected.value = picked
                fieldErrorMessage.value = null
            },
            onDelete = onDeleteCashAccount
        )
    }
    TextButton(onClick = {
        newCashText.value = ""
        showAddCashDialog.value = true
    }) { Text(stringResource(R.string.tx_add_cash)) }
}

/** A dropdown of items to pick, each with its delete button. */
@Composable
private fun TransactionContextMenu(
    expanded: MutableState<Boolean>,
    items: List<String>,
    selectedItem: String?,
    onSelect: (String) -> Unit,
    onDelete: (String) -> Unit
) {
    // Row heights are capped at 280dp in total: 3 items give 150dp, 7 items give 350dp, which is
    // capped to 280dp and scrolls, and an empty list gives 0dp. Selecting closes the menu after
    // onSelect; deleting leaves it open.
    DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
        // The menu asks its content for intrinsic sizes, which a lazy list cannot give: the list's
        // height is set from its rows (50dp each, the delete button's touch area and padding).
        LazyColumn(
            modifier = Modifier.width(240.dp).height((items.size * 50).coerceAtMost(280).dp),
            content = ContextMenuItemsBuilder(
                items = items,
                selectedItem = selectedItem,
                onSelect = { picked ->
                    onSelect(picked)
                    expanded.value = false
                },
                onDelete = onDelete
            )
        )
    }
}

/** A dialog asking for one name; the confirm button passes the trimmed text. */
@Composable
private fun NameInputDialog(
    title: String,
    label: String,
    text: MutableState<String>,
    errorMessage: MutableState<String?>,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit
) {
    // One dialog serves groups, quick items and cash accounts. The caller's onConfirm decides
    // whether to close, so a failed check keeps the dialog open with its error shown under the
    // field.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                OutlinedTextField(
                    value = text.value,
                    onValueChange = TitleChangeAction(text, errorMessage),
                    label = { Text(label) },
                    singleLine = true
                )
                errorMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            }
        },
        confirmButton = { TextButton(onClick = { onConfirm(text.value.trim()) }) { Text(stringResource(R.string.tx_add_group_btn)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.tx_back)) } }
    )
}

/** The edit dialog of one transaction; its id and month stay as they are. */
@Composable
private fun EditTransactionDialog(
    transaction: TransactionRecord,
    onUpdateTransaction: (Long, String, String, Long, String, String, String) -> Unit,
    editingTransactionId: MutableState<Long?>
) {
    val context = LocalContext.current
    val sourceLabel = sourceLabelOf(transaction.type)
    val destinationLabel = destinationLabelOf(transaction.type)
    // Each field is keyed on the transaction id, so opening another record starts from that
    // record's values, while recompositions of the same record keep the edits.
    val editTitle = remember(transaction.id) { mutableStateOf(transaction.title) }
    val editAmountText = remember(transaction.id) { mutableStateOf(transaction.amount.toString()) }
    val editCategory = remember(transaction.id) { mutableStateOf(transaction.category) }
    val editSourceDetail = remember(transaction.id) { mutableStateOf(transaction.sourceDetail) }
    val editDestinationDetail = remember(transaction.id) { mutableStateOf(transaction.destinationDetail) }
    val editErrorMessage = remember(transaction.id) { mutableStateOf<String?>(null) }
    // Dismissing and the back button receive only the editing id cell, so they cannot change the
    // record.
    AlertDialog(
        onDismissRequest = ClearEditingTransactionId(editingTransactionId),
        title = { Text(stringResource(R.string.tx_edit_transaction_title)) },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                OutlinedTextField(editTitle.value, EditTitleChange(editTitle, editErrorMessage), label = { Text(stringResource(R.string.tx_description)) }, singleLine = true)
                // The amount is edited here as plain text, not through the keypad, and the save
                // action receives that text.
                OutlinedTextField(editAmountText.value, EditAmountChange(editAmountText, editErrorMessage), label = { Text(stringResource(R.string.tx_amount)) }, singleLine = true)
                OutlinedTextField(editCategory.value, EditCategoryChange(editCategory, editErrorMessage), label = { Text(stringResource(R.string.tx_category_title)) }, singleLine = true)
                OutlinedTextField(editSourceDetail.value, EditSourceDetailChange(editSourceDetail, editErrorMessage), label = { Text(sourceLabel) }, singleLine = true)
                OutlinedTextField(editDestinationDetail.value, EditSourceDetailChange(editDestinationDetail, editErrorMessage), label = { Text(destinationLabel) }, singleLine = true)
                editErrorMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            }
        },
        confirmButton = {
            TextButton(
                onClick = SaveEditedTransaction(
                    context, sourceLabel, destinationLabel, onUpdateTransaction, transaction, editAmountText, editTitle,
                    editErrorMessage, editCategory, editSourceDetail, editDestinationDetail, editingTransactionId
                ),
                content = { TypeSaveButtonLabel(transaction.type).invoke(this) }
            )
        },
        dismissButton = { TextButton(onClick = ClearEditingTransactionId(editingTransactionId)) { Text(stringResource(R.string.tx_back)) } }
    )
}

/** Moves focus to [focusRequester] once [request] is set, then clears the request. */
@Composable
private fun FocusRequestEffect(request: MutableState<Boolean>, focusRequester: FocusRequester) {
    // Keyed on the flag, so setting it to true starts the effect. Resetting it to false afterwards
    // lets the next true start it again.
    LaunchedEffect(request.value) {
        if (request.value) {
            // requestFocus throws when the requester is not yet attached to a node. runCatching
            // drops that failure and the flag is still cleared.
            runCatching { focusRequester.requestFocus() }
            request.value = false
        }
    }
}

/**
 * Composable because the label comes from string resources. The exhaustive when means a new type
 * needs a label here.
 */
@Composable
private fun typeLabelOf(type: TransactionType): String = stringResource(
    when (type) {
        TransactionType.INCOME -> R.string.tx_income
        TransactionType.EXPENSE -> R.string.tx_expense
        TransactionType.TRANSFER -> R.string.tx_transfer
    }
)

/**
 * Only income has a named fund as its source; expense and transfer take money from a cash account.
 */
@Composable
private fun sourceLabelOf(type: TransactionType): String =
    stringResource(if (type == TransactionType.INCOME) R.string.tx_source_fund else R.string.tx_source_cash)

/**
 * Only expense ends at a named fund; income and transfer end in a cash account.
 */
@Composable
private fun destinationLabelOf(type: TransactionType): String =
    stringResource(if (type == TransactionType.EXPENSE) R.string.tx_destination_fund else R.string.tx_destination_cash)

/** The bubble's text: type and amount in bold, then description, category and the flow. */
@Composable
private fun transactionNarrative(
    type: TransactionType,
    title: String,
    amount: Long,
    category: String,
    sourceDetail: String,
    destinationDetail: String
): AnnotatedString {
    // Source and destination labels follow the type, so income reads as fund to cash and expense
    // as cash to fund.
    val typeLabel = typeLabelOf(type)
    val categoryLabel = stringResource(R.string.tx_category_title)
    val sourceLabel = sourceLabelOf(type)
    val destinationLabel = destinationLabelOf(type)
    // Example: an expense of 25000 titled "Beras" in "Dapur", from "Kas" to a blank destination.
    // The lines are the bold type label and amount, then Beras, then the category label with
    // Dapur, then the source label with Kas, an arrow, and the destination label with "-".
    return buildAnnotatedString {
        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("$typeLabel ${amount.toRupiah()}") }
        append("\n$title")
        // A blank category line is left out, as happens when a type has no groups.
        if (category.isNotBlank()) append("\n$categoryLabel: $category")
        append("\n$sourceLabel: ${sourceDetail.ifBlank { "-" }} → $destinationLabel: ${destinationDetail.ifBlank { "-" }}")
    }
}

// The delete button of a context menu row.
internal val DeleteItemIconContent: @Composable () -> Unit = {
    Icon(Icons.Rounded.Delete, contentDescription = stringResource(R.string.tx_delete))
}

// Display forms of a template group title and a quick item: trimmed, inner runs of spaces as one.
internal fun String.toUiGroupLabel(): String = trim().replace(Regex("\\s+"), " ")

/**
 * Same rule as toUiGroupLabel: "  Uang   saku " becomes "Uang saku".
 */
internal fun String.toUiQuickLabel(): String = trim().replace(Regex("\\s+"), " ")

// Read and write helpers of the entry form's state cells.
internal fun getEntryTitle(state: MutableState<String>): String = state.value
/**
 * These setters only assign the cell and hold no checks, so any validation stays with the callers.
 */
internal fun setEntryTitle(state: MutableState<String>, value: String) { state.value = value }
internal fun setAmountText(state: MutableState<String>, value: String) { state.value = value }
internal fun setSelectedCategory(state: MutableState<String>, value: String) { state.value = value }
internal fun setNewGroupText(state: MutableState<String>, value: String) { state.value = value }
internal fun setGroupErrorMessage(state: MutableState<String?>, value: String?) { state.value = value }
internal fun setShowAddGroupDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setNewQuickItemText(state: MutableState<String>, value: String) { state.value = value }
internal fun setItemErrorMessage(state: MutableState<String?>, value: String?) { state.value = value }
internal fun setShowAddQuickItemDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }
