/*
 * Holds status strings for user accounts: one pending, one active.
 */
package com.quarario.app.data

object UserAccountStatus {
    const val PENDING = "PENDING"
    const val ACTIVE = "ACTIVE"
}
