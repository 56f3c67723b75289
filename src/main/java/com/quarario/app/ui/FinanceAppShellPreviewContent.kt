/*
 * Renders a fixed preview of the finance app shell: a column with a balance card on top and the
 * landing screen below it, filling the space left inside the given inner padding. The class is
 * itself a composable function of PaddingValues, so it can be passed wherever padding-taking
 * content is expected. Only income and expense come from the constructor. The navigation actions,
 * role, sample texts and flags are hard-coded, and each callback is a separate handler object
 * rather than an inline lambda.
 */
package com.quarario.app.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quarario.app.R

/**
 * The context is used only to resolve string resources: the two tab labels and the role label.
 */
internal class FinanceAppShellPreviewContent(
    private val income: Long,
    private val expense: Long,
    private val context: Context,
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(innerPadding: PaddingValues) {
        // Padding is applied after fillMaxSize, so the column fills the screen but its content
        // stays out of the inner padding area.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The balance is derived here rather than passed in. Income 500 and expense 200 give
            // 300, and an expense larger than income gives a negative balance.
            BalanceHeroCard(
                balance = income - expense,
                income = income,
                expense = expense,
                header = PreviewData.activeMonthLabel,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            )
            // weight(1f) gives the landing screen all the height left below the card, which only
            // works inside this Column. Only the first nav action is highlighted, and each key
            // string matches its FinanceTab constant name.
            LandingScreen(
                homeNavActions = listOf(
                    HomeNavAction(
                        key = "SCHOOL_HOME",
                        label = context.getString(FinanceTab.SCHOOL_HOME.labelResId),
                        icon = FinanceTab.SCHOOL_HOME.icon,
                        highlighted = true,
                        onClick = FinanceAppShellPreviewLambda1,
                    ),
                    HomeNavAction(
                        key = "LAPORAN",
                        label = context.getString(FinanceTab.LAPORAN.labelResId),
                        icon = FinanceTab.LAPORAN.icon,
                        highlighted = false,
                        onClick = FinanceAppShellPreviewLambda2,
                    ),
                ),
                userRoleLabel = context.getString(R.string.role_super_user),
                userRoleRaw = "superuser",
                showPreviewMessages = true,
                homeAnnouncements = emptyList(),
                schoolProfileUpdatedMessage = "Profil sekolah dapat dikelola admin dari menu Home.",
                ppdbDeadlineText = "PPDB 2026 dibuka mulai 1 Maret.",
                importantUpdateText = "Artikel: Tips menyiapkan dana operasional semester baru.",
                adminCtaUrl = "https://www.instagram.com",
                groupAllocations = emptyList(),
                groupAllocationRequests = emptyList(),
                groupAllocationMessage = null,
                showAdminCenterEntry = true,
                isMobileViewport = true,
                onOpenAdminCenter = FinanceAppShellPreviewLambda3,
                onOpenSchoolInputMenu = FinanceAppShellPreviewLambda4,
                onEditSchoolProfile = FinanceAppShellPreviewLambda5,
                onSubmitPpdbUpdate = FinanceAppShellPreviewLambda6,
                onSubmitImportantUpdate = FinanceAppShellPreviewLambda7,
                onSubmitAdminCta = FinanceAppShellPreviewLambda8,
                onSubmitGroupAllocationAction = FinanceAppShellPreviewLambda9,
                onScrollToDashboard = FinanceAppShellPreviewLambda10,
                onOpenInstagram = FinanceAppShellPreviewLambda11,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
