/*
 * Composable label for the show-all toggle. It reads the same MutableState flag that
 * StaffScreenToggleAllClick inverts, so the label text follows each click.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.quarario.app.R
import com.quarario.app.data.AppUserRecord

internal class StaffScreenToggleAllLabel(
    private val usersNotYetAttendanceToday: List<AppUserRecord>,
    private val showAllNotYetToday: MutableState<Boolean>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The delegate is only read here, never written. Reading it makes this label recompose
        // whenever the flag changes.
        var showAllNotYetToday by showAllNotYetToday
        // When the list is expanded, the label offers to hide the extra rows. Otherwise it fills
        // common_view_all_count with the list size, so 12 pending users give 12 as the format
        // argument.
        Text(
                                        if (showAllNotYetToday) stringResource(R.string.common_hide_partial)
                                        else stringResource(R.string.common_view_all_count, usersNotYetAttendanceToday.size)
                                    )
    }
    }
