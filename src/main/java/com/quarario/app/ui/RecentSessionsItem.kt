/*
 * Lazy-list entry that unwraps the recent session list via recentSessionsOf and hands it to
 * KbmRecentSessionSection.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class RecentSessionsItem(
    private val recentKbmSessions: State<List<KbmSessionListItemUi>>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        KbmRecentSessionSection(sessions = recentSessionsOf(recentKbmSessions))
    }
}
