/*
 * Builds the notification part of a settings lazy list around one shared MutableState of
 * NotificationPreferences. All eight preference items receive that same state. A fixed item comes
 * before the first four and another before the last four. The quiet-hours start and end fields are
 * added only while quietHoursEnabled is set. They read their text from the state and pass each
 * change to a handler bound to it.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.quarario.app.data.NotificationPreferences

/**
 * Items are appended in call order, so the on-screen order matches the order of the calls below.
 */
private class NotificationSettingsLazyContent(private val valueState: MutableState<NotificationPreferences>) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) { lazyColumn.item(content = `ComposableSingletons$SettingsScreenKt`.`lambda-12`) 
    lazyColumn.item { notificationSettingsItem1(valueState) } 
    lazyColumn.item { notificationSettingsItem2(valueState) } 
    lazyColumn.item { notificationSettingsItem3(valueState) } 
    lazyColumn.item { notificationSettingsItem4(valueState) } 
    lazyColumn.item(content = `ComposableSingletons$SettingsScreenKt`.`lambda-13`) 
    lazyColumn.item { notificationSettingsItem5(valueState) } 
    lazyColumn.item { notificationSettingsItem6(valueState) } 
    lazyColumn.item { notificationSettingsItem7(valueState) } 
    lazyColumn.item { notificationSettingsItem8(valueState) } 
    // Start and end fields are only shown while quiet hours are enabled
    if (valueState.value.quietHoursEnabled) {
        // The flag is read each time this block runs, so the row appears or disappears with it.
        lazyColumn.item {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier
            ) {
                // Both fields use weight 1f, splitting the row width equally with 8dp between
                // them.
                OutlinedTextField(
                    value = valueState.value.quietHoursStart,
                    onValueChange = `NotificationQuietStartChange`(valueState),
                    modifier = Modifier.weight(1.0f),
                    label = `ComposableSingletons$SettingsScreenKt`.`lambda-14`,
                    singleLine = true
                )
                OutlinedTextField(
                    value = valueState.value.quietHoursEnd,
                    onValueChange = `NotificationQuietEndChange`(valueState),
                    modifier = Modifier.weight(1.0f),
                    label = `ComposableSingletons$SettingsScreenKt`.`lambda-15`,
                    singleLine = true
                )
            }
        }
    }
}
}
