/*
 * Display model for one group, carrying its target fields and member count alongside group fields.
 */
package com.quarario.app.data

data class HalaqohGroupUi(
    val id: String,
    val name: String,
    val musyrifUsername: String,
    val musyrifName: String,
    val level: String,
    val syncStatus: String,
    val targetType: String,
    val targetValue: String,
    val periodLabel: String,
    val memberCount: Int
)
