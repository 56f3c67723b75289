package com.quarario.app.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * An empty syncKey means no key yet, which the DAO checks as ''. updatedAtMs defaults to
 * timestamp. The indices are those DatabaseMigrations.MIGRATION_5_6 creates.
 */
@Entity(tableName = "transactions", indices = [Index("updatedAtMs"), Index("syncKey")])
data class TransactionEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val syncKey: String = "",
    val title: String,
    val amount: Long,
    val category: String,
    val sourceDetail: String,
    val destinationDetail: String,
    val inputByName: String,
    val inputByUsername: String,
    val inputByRole: String,
    val inputBySchoolId: String,
    val type: String,
    val timestamp: Long,
    val monthKey: String,
    val updatedAtMs: Long = timestamp,
    val isDeleted: Boolean = false,
    val syncAction: String = "UPSERT",
    val isSynced: Boolean = false
)
