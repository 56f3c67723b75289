/*
 * Draws the action buttons of the finance screen's top app bar as a row-scoped composable
 * callback. On every composition it reads the current tab and the permission flags. A sync button
 * appears only on the transactions tab, and a download button with a dropdown export menu appears
 * only on the report tab. A settings button is always shown. The report figures, transaction lists
 * and template groups given to the constructor are not drawn by the bar itself; they are only
 * handed on to the download menu content. Each click callback is remembered in the composer and
 * rebuilt only when the MutableState it writes to is a different object.
 */
package com.quarario.app.ui

import android.content.Context
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.AndroidMenu_androidKt
import androidx.compose.material3.IconButtonKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.semantics.semantics

import com.quarario.app.data.TemplateGroup
import com.quarario.app.data.TransactionRecord

import kotlinx.coroutines.CoroutineScope

/**
 * Plain Long and List fields are not State, so new report figures reach the menu only through a
 * newly built instance of this class.
 */
internal class FinanceAppTopBarActions(
    private val canInputTransactions: Boolean,
    private val canOpenReportTab: Boolean,
    private val showSettingsScreen: MutableState<Boolean>,
    private val currentTab: MutableState<FinanceTab>,
    private val viewModel: FinanceViewModel,
    private val uiState: State<FinanceUiState>,
    private val showDownloadMenu: MutableState<Boolean>,
    private val reportPeriodSelection: ReportPeriodSelection,
    private val reportIncome: Long,
    private val reportExpense: Long,
    private val reportBalance: Long,
    private val selectedPeriodIncome: Long,
    private val selectedPeriodExpense: Long,
    private val selectedPeriodSummary: MonthlyBalanceSummary?,
    private val selectedPeriodClosingBalance: Long,
    private val reportTransactions: List<TransactionRecord>,
    private val selectedPeriodTransactions: List<TransactionRecord>,
    private val incomeTemplateGroups: List<TemplateGroup>,
    private val expenseTemplateGroups: List<TemplateGroup>,
    private val exportScope: CoroutineScope,
    private val context: Context,
    private val exportedReportFile: MutableState<ExportedReportFile?>,
    private val currentUserPhoto: String,
) : (RowScope, Composer, Int) -> Unit {
    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        // Skips the whole body when the change flags report nothing relevant and the composer
        // allows skipping, so no button below is re-run.
        if (changed and 81 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Trace events are emitted only while a composition trace is recording; the end call
            // at the bottom must stay paired with this start.
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventStart(-1680039433, changed, -1, "com.quarario.app.ui.FinanceApp.<anonymous>.<anonymous> (FinanceApp.kt:1229)")
            // This group is opened and closed whether or not the sync button is shown, so the
            // later groups keep the same slot positions when the tab switches.
            composer.startReplaceableGroup(-2127200485)
            // The sync button needs both the transactions tab and input permission; if either is
            // false, this group stays empty.
            if (currentTab.value == FinanceTab.TRANSAKSI && canInputTransactions) {
                // Passes the negation of isTransactionSyncInProgress as the enabled flag, so taps
                // are ignored while a sync runs; the icon content receives uiState so it reads the
                // same state.
                IconButtonKt.IconButton(
                    SyncTransactionsAction(viewModel),
                    null,
                    !uiState.value.isTransactionSyncInProgress,
                    null,
                    null,
                    ComposableLambdaKt.composableLambda(composer, -1335770641, true, SyncIconContent(uiState)),
                    composer,
                    196608,
                    26,
                )
            }
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(-2127163969)
            // The download menu needs both report permission and the report tab.
            if (canOpenReportTab && currentTab.value == FinanceTab.LAPORAN) {
                // Copies the fields into locals that the menu content lambda below captures.
                val showDownloadMenuState = showDownloadMenu
                val periodSelection = reportPeriodSelection
                val totalIncome = reportIncome
                val totalExpense = reportExpense
                val totalBalance = reportBalance
                val periodIncome = selectedPeriodIncome
                val periodExpense = selectedPeriodExpense
                val periodSummary = selectedPeriodSummary
                val periodClosing = selectedPeriodClosingBalance
                val reportTransactionsList = reportTransactions
                val periodTransactionsList = selectedPeriodTransactions
                val incomeGroups = incomeTemplateGroups
                val expenseGroups = expenseTemplateGroups
                val scope = exportScope
                val syncState = uiState
                val componentContext = context
                val exportedFileState = exportedReportFile

                // Box layout holding the download button and its menu.
                composer.startReplaceableGroup(733328855)
                ComposerKt.sourceInformation(composer, "CC(Box)P(2,1,3)71@3309L67,72@3381L130:Box.kt#2w3rfo")
                val modifier: Modifier = Modifier
                val policy: MeasurePolicy = BoxKt.rememberBoxMeasurePolicy(Alignment.TopStart, false, composer, 0)
                composer.startReplaceableGroup(-1323940314)
                ComposerKt.sourceInformation(composer, "CC(Layout)P(!1,2)78@3182L23,80@3272L420:Layout.kt#80mrfh")
                val currentCompositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
                val currentCompositionLocalMap: CompositionLocalMap = composer.currentCompositionLocalMap
                val constructor = ComposeUiNode.Constructor
                val materializer = LayoutKt.modifierMaterializerOf(modifier)
                if (composer.applier !is Applier<*>) {
                    ComposablesKt.invalidApplier()
                }
                composer.startReusableNode()
                // On first composition a new layout node is created; on later passes the existing
                // node is reused.
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                val nodeComposer = Updater.constructor_impl(composer)
                // Updater writes the measure policy and composition locals to the node only when
                // inserting or when the value differs from what was last applied.
                Updater.set_impl_2(nodeComposer, policy, ComposeUiNode.SetMeasurePolicy)
                Updater.set_impl_2(nodeComposer, currentCompositionLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
                val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                // The composite key hash is stored in the slot and pushed to the node only when
                // inserting or when it differs from the stored value.
                if (nodeComposer.inserting || nodeComposer.rememberedValue() != currentCompositeKeyHash) {
                    nodeComposer.updateRememberedValue(currentCompositeKeyHash)
                    nodeComposer.apply(currentCompositeKeyHash, setCompositeKeyHash)
                }
                // Applies the empty Modifier to the node before the children are composed.
                materializer.invoke(SkippableUpdater.box_impl(SkippableUpdater.constructor_impl(composer)), composer, 0)
                composer.startReplaceableGroup(2058660585)
                ComposerKt.sourceInformationMarkerStart(composer, -1253629263, "C73@3426L9:Box.kt#2w3rfo")

                composer.startReplaceableGroup(-2113610755)
                // Rebuilds the toggle callback only when showDownloadMenu is a different state
                // object or nothing was remembered yet, so IconButton otherwise receives the same
                // onClick instance.
                val toggleChanged = composer.changed(showDownloadMenuState)
                var toggleAction = composer.rememberedValue()
                if (toggleChanged || toggleAction == Composer.Empty) {
                    toggleAction = FinanceAppToggleDownloadMenuAction(showDownloadMenuState)
                    composer.updateRememberedValue(toggleAction)
                }
                val downloadToggle = toggleAction as () -> Unit
                composer.endReplaceableGroup()
                // The icon content is a shared singleton lambda, so it is not allocated again on
                // each composition.
                IconButtonKt.IconButton(
                    downloadToggle,
                    null,
                    false,
                    null,
                    null,
                    `ComposableSingletons$FinanceAppKt`.INSTANCE.`getLambda_1$app_release`(),
                    composer,
                    196608,
                    30,
                )

                // Reading the value here subscribes this composition to showDownloadMenu, so
                // toggling it recomposes this code and opens or closes the menu.
                val menuExpanded = showDownloadMenuState.value
                composer.startReplaceableGroup(-2113596066)
                // Uses the same remember rule as the toggle: the dismiss callback is rebuilt only
                // for a new state object.
                val dismissChanged = composer.changed(showDownloadMenuState)
                var dismissAction = composer.rememberedValue()
                if (dismissChanged || dismissAction == Composer.Empty) {
                    dismissAction = FinanceAppDismissDownloadMenuAction(showDownloadMenuState)
                    composer.updateRememberedValue(dismissAction)
                }
                val downloadDismiss = dismissAction as () -> Unit
                composer.endReplaceableGroup()
                // The menu is shown while menuExpanded is true, and onDismissRequest runs the
                // dismiss callback. The content receives the report data, the menu state, uiState,
                // the context, the coroutine scope and the exportedReportFile state.
                AndroidMenu_androidKt.DropdownMenu_4kj__NE(
                    menuExpanded,
                    downloadDismiss,
                    null,
                    0L,
                    null,
                    null,
                    ComposableLambdaKt.composableLambda(
                        composer,
                        40242178,
                        true,
                        DownloadMenuContent(
                            periodSelection,
                            totalIncome,
                            totalExpense,
                            totalBalance,
                            periodIncome,
                            periodExpense,
                            periodSummary,
                            periodClosing,
                            reportTransactionsList,
                            periodTransactionsList,
                            incomeGroups,
                            expenseGroups,
                            scope,
                            showDownloadMenuState,
                            syncState,
                            componentContext,
                            exportedFileState,
                        ),
                    ),
                    composer,
                    1572864,
                    60,
                )
                ComposerKt.sourceInformationMarkerEnd(composer)
                composer.endReplaceableGroup()
                // endNode closes the layout node, and the two group ends that follow close the
                // Layout group and the Box group opened above.
                composer.endNode()
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
            }
            // Closes the download group, which, like the sync group, exists on every tab.
            composer.endReplaceableGroup()
            val showSettingsState = showSettingsScreen
            composer.startReplaceableGroup(-2126965504)
            // The settings toggle is remembered like the others and rebuilt only when
            // showSettingsScreen is a different state object.
            val settingsChanged = composer.changed(showSettingsState)
            var settingsAction = composer.rememberedValue()
            if (settingsChanged || settingsAction == Composer.Empty) {
                settingsAction = SettingsToggleAction(showSettingsState)
                composer.updateRememberedValue(settingsAction)
            }
            val settingsToggle = settingsAction as () -> Unit
            composer.endReplaceableGroup()
            // The settings button appears on every tab. Its modifier adds semantics built from the
            // context without merging descendants, and its content is drawn from currentUserPhoto
            // and uiState.
            IconButtonKt.IconButton(
                settingsToggle,
                Modifier.semantics(mergeDescendants = false, properties = SettingsSemanticsAction(context)),
                false,
                null,
                null,
                ComposableLambdaKt.composableLambda(
                    composer,
                    918526804,
                    true,
                    UserPhotoContent(currentUserPhoto, uiState),
                ),
                composer,
                196608,
                28,
            )
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd()
        }
    }
}
