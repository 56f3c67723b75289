/*
 * Pairs a title with a Long amount, the element of the report breakdowns.
 */
package com.quarario.app.ui

data class GroupTotal(
    val title: String,
    val amount: Long
)
