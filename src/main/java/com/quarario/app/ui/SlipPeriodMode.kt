/*
 * Three slip period choices: monthly, weekly, or a range.
 */
package com.quarario.app.ui

internal enum class SlipPeriodMode {
    MONTHLY,
    WEEKLY,
    RANGE
}
