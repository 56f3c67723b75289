/*
 * Orders two user records by full name, ignoring letter case.
 */
package com.quarario.app.ui

import com.quarario.app.data.AppUserRecord

fun compareAppUserName(left: AppUserRecord, right: AppUserRecord): Int =
    left.fullName.lowercase().compareTo(right.fullName.lowercase())
