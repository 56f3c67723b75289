/*
 * Emits the top bar's action row. When canManageAll is true, it first shows an icon button that
 * launches the file picker. It then lays out a Box holding a menu button and a DropdownMenu. Both
 * sides share the showManageMenu state: the button's cached lambda sets it true, the menu reads it
 * as its expanded flag, and MenuStateSetter sets it false on dismiss. The menu body is
 * ManageMenuContent, built from this class's fields other than the picker. Every start call for a
 * group, node or marker is closed in reverse order near the end, so the slot table stays balanced.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.AndroidMenu_androidKt
import androidx.compose.material3.IconButtonKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.node.ComposeUiNode

internal class TopBarActions(
    val canManageAll: Boolean,
    val filePicker: androidx.activity.compose.ManagedActivityResultLauncher<Array<String>, android.net.Uri?>,
    val showManageMenu: MutableState<Boolean>,
    val currentUsername: String,
    val state: State<com.quarario.app.ui.TeachingScheduleUiState>,
    val viewModel: com.quarario.app.ui.TeachingScheduleViewModel,
    val pendingBulkDelete: MutableState<BulkScheduleDeleteRequest?>
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(
        scope: RowScope,
        composer: Composer,
        changed: Int
    ) {
        // The changed flags and the composer's skipping state decide whether the row is skipped as
        // a whole.
        if (changed and 0x51 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    -680501365,
                    changed,
                    -1,
                    "com.quarario.app.ui.TeachingScheduleScreen.<anonymous>.<anonymous> (TeachingScheduleScreen.kt:152)"
                )
            }
            // The group wraps the conditional button, so composition stays consistent whether or
            // not canManageAll adds it.
            composer.startReplaceableGroup(-1341774069)
            if (canManageAll) {
                IconButtonKt.IconButton(
                    {
                        filePicker.launch(arrayOf("*/*"))
                    },
                    null,
                    false,
                    null,
                    null,
                    `ComposableSingletons$TeachingScheduleScreenKt`.INSTANCE.`getLambda_2$app_release`(),
                    composer,
                    196608,
                    30
                )
            }
            composer.endReplaceableGroup()

            // Box holding the manage-menu button and its dropdown
            composer.startReplaceableGroup(733328855)
            ComposerKt.sourceInformation(composer, "CC(Box)P(2,1,3)71@3309L67,72@3381L130:Box.kt#2w3rfo")
            val modifier: Modifier = Modifier
            // The Box measure policy aligns children at TopStart; false is passed for propagating
            // minimum constraints.
            val measurePolicy = BoxKt.rememberBoxMeasurePolicy(Alignment.TopStart, false, composer, 0)
            composer.startReplaceableGroup(-1323940314)
            ComposerKt.sourceInformation(composer, "CC(Layout)P(!1,2)78@3182L23,80@3272L420:Layout.kt#80mrfh")
            val compositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val compositionLocalMap = composer.currentCompositionLocalMap
            val constructor = ComposeUiNode.Constructor
            val materializer = LayoutKt.modifierMaterializerOf(modifier)
            // Node emission requires a real Applier; otherwise composition is aborted through
            // invalidApplier.
            if (composer.applier !is Applier<*>) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            // On first composition a new layout node is created; on recomposition the existing
            // node is reused.
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            val updaterComposer = Updater.constructor_impl(composer)
            // The measure policy and the resolved composition locals are written to the node on
            // each pass through this code.
            Updater.set_impl_2(updaterComposer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl_2(updaterComposer, compositionLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
            // The composite key hash is applied only on insert or when it differs from the
            // remembered value, which avoids a redundant write on recomposition.
            if (updaterComposer.inserting || updaterComposer.rememberedValue() != compositeKeyHash) {
                updaterComposer.updateRememberedValue(compositeKeyHash)
                updaterComposer.apply(compositeKeyHash, setCompositeKeyHash)
            }
            // Applies the plain Modifier to the node before its children are emitted.
            materializer.invoke(SkippableUpdater.box_impl(SkippableUpdater.constructor_impl(composer)), composer, 0)
            composer.startReplaceableGroup(2058660585)
            ComposerKt.sourceInformationMarkerStart(composer, -1253629263, "C73@3426L9:Box.kt#2w3rfo")

            composer.startReplaceableGroup(-962659932)
            // The open-menu lambda is cached in the slot table. It is rebuilt only on first
            // composition (Composer.Empty) or when composer.changed reports a different
            // showManageMenu, so IconButton receives the same instance across recompositions.
            val openChanged = composer.changed(showManageMenu)
            var openMenu = composer.rememberedValue()
            if (openChanged || openMenu == Composer.Empty) {
                openMenu = { TeachingScheduleScreenKt.setTeachingScheduleMenuVisible(showManageMenu, true) }
                composer.updateRememberedValue(openMenu)
            }
            val onOpenMenu = openMenu as () -> Unit
            composer.endReplaceableGroup()
            IconButtonKt.IconButton(
                onOpenMenu,
                null,
                false,
                null,
                null,
                `ComposableSingletons$TeachingScheduleScreenKt`.INSTANCE.`getLambda_3$app_release`(),
                composer,
                196608,
                30
            )

            // Reading showManageMenu.value during composition makes this scope recompose when the
            // menu is opened or dismissed.
            val menuVisible = showManageMenu.value
            composer.startReplaceableGroup(-962650651)
            // The dismiss callback is cached by the same rule as the open lambda, keyed on
            // showManageMenu.
            val dismissChanged = composer.changed(showManageMenu)
            var dismissMenu = composer.rememberedValue()
            if (dismissChanged || dismissMenu == Composer.Empty) {
                dismissMenu = MenuStateSetter(showManageMenu)
                composer.updateRememberedValue(dismissMenu)
            }
            val onDismissMenu = dismissMenu as () -> Unit
            composer.endReplaceableGroup()
            // The DropdownMenu is expanded while menuVisible is true. Its content lambda is
            // wrapped with composableLambda, and ManageMenuContent receives the shared menu and
            // bulk-delete states so it can change them.
            AndroidMenu_androidKt.DropdownMenu_4kj__NE(
                menuVisible,
                onDismissMenu,
                null,
                0L,
                null,
                null,
                ComposableLambdaKt.composableLambda(
                    composer,
                    772935620,
                    true,
                    ManageMenuContent(
                        canManageAll,
                        currentUsername,
                        showManageMenu,
                        state,
                        viewModel,
                        pendingBulkDelete
                    )
                ),
                composer,
                1572864,
                60
            )
            // These calls close the marker, the content group, the node, the layout group and the
            // Box group, in that order, matching the starts above.
            ComposerKt.sourceInformationMarkerEnd(composer)
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        }
    }
}
