/*
 * Fills a lazy list with the schedule screen's rows, reading the current UI state on each run.
 * Header, filter and action rows are always added, while the teacher, class, busy and message rows
 * depend on the state. Schedules are grouped by day under keyed day headers, and each card's edit
 * and delete callbacks write into the shared editing, form and pending-delete states.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.quarario.app.data.TeachingScheduleEntity

internal class TeachingScheduleListBuilder(
    private val canViewAll: Boolean,
    private val currentUsername: String,
    private val state: State<TeachingScheduleUiState>,
    private val viewModel: TeachingScheduleViewModel,
    private val canManageAll: Boolean,
    private val showManualForm: MutableState<Boolean>,
    private val editing: MutableState<TeachingScheduleEntity?>,
    private val pendingDelete: MutableState<TeachingScheduleEntity?>
) : (LazyListScope) -> Unit {
        override fun invoke(listScope: LazyListScope) {
            listScope.item {
                ScheduleHeaderItem(currentUsername = currentUsername, state = state)
            }
            listScope.item {
                ScheduleFilterItem(canViewAll = canViewAll, viewModel = viewModel, state = state)
            }
            // The teacher row needs both TEACHER mode and canViewAll, so without canViewAll it is
            // skipped even in that mode.
            if (state.value.viewMode == ScheduleViewMode.TEACHER && canViewAll) {
                listScope.item {
                    TeacherScheduleItem(viewModel = viewModel, state = state)
                }
            }
            if (state.value.viewMode == ScheduleViewMode.CLASS) {
                listScope.item {
                    ClassScheduleItem(viewModel = viewModel, state = state)
                }
            }
            listScope.item {
                ScheduleActionsItem(viewModel = viewModel, state = state)
            }
            if (state.value.isBusy) {
                listScope.item {
                    BusyIndicatorItem()
                }
            }
            if (!state.value.message.isNullOrBlank()) {
                listScope.item {
                    ScheduleMessageItem(viewModel = viewModel, state = state)
                }
            }
            // The empty row shows only when not busy; if busy with no schedules, the else branch
            // groups an empty list and adds nothing.
            if (!state.value.isBusy && state.value.schedules.isEmpty()) {
                listScope.item {
                    EmptyScheduleItem(canManageAll = canManageAll)
                }
            } else {
                // groupBy keeps days in the order they first appear in schedules, so headers
                // follow the list order rather than a fixed weekday order.
                state.value.schedules.groupBy { it.dayOfWeek }.forEach { (day, entries) ->
                    listScope.item(key = "day-$day") {
                        DayHeaderItem(day = day)
                    }
                    listScope.items(entries, key = DayScheduleKey) { schedule ->
                        val canModify = canManageAll || schedule.teacherUsername.equals(currentUsername, ignoreCase = true)
                        // remember reuses the same callback object across recompositions until its
                        // keys change, so the card receives a stable lambda.
                        val onEdit = remember(schedule, showManualForm) {
                            EditScheduleAction(schedule = schedule, editing = editing, showManualForm = showManualForm)
                        }
                        val onDelete = remember(schedule) {
                            RequestScheduleDeleteAction(schedule = schedule, pendingDelete = pendingDelete)
                        }
                        TeachingScheduleCard(
                            schedule = schedule,
                            canModify = canModify,
                            onEdit = onEdit,
                            onDelete = onDelete
                        )
                    }
                }
            }
        }

    }
