package com.quarario.app.data

import androidx.room.RoomDatabase

abstract class MonthlyFinanceDatabase : RoomDatabase() {
    abstract fun transactionDao(): TransactionDao
}
