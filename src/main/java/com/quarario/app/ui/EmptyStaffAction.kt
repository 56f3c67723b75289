/*
 * A shared no-op callback for staff UI slots that need an action.
 */
package com.quarario.app.ui

val emptyStaffAction: () -> Unit = {}
