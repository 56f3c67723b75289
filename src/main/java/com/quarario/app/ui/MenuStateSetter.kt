/*
 * A dismiss callback that hides the manage menu by setting its visibility state to false.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class MenuStateSetter(private val showManageMenu: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        setTeachingScheduleMenuVisible(showManageMenu, false)
    }
}
