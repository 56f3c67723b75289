/*
 * Chooses whether schedules are viewed per teacher or per class.
 */
package com.quarario.app.ui

enum class ScheduleViewMode { TEACHER, CLASS }
