/*
 * Keeps one Room database file per month, named from its month key, and caches opened instances so
 * repeated lookups reuse them. getDatabase opens or returns the cached instance. listMonthKeys
 * recovers keys by scanning the app's database files with the companion's parser, which reverses
 * databaseNameForMonth.
 */
package com.quarario.app.data

import android.content.Context
import androidx.room.Room
import java.util.concurrent.ConcurrentHashMap

class MonthlyDatabaseManager(private val appContext: Context) {
    private val databaseCache = ConcurrentHashMap<String, MonthlyFinanceDatabase>()

    fun currentMonthKey(): String = MonthKeyFormatter.currentMonthKey()

    /**
     * If two threads build the same month at once, putIfAbsent keeps the first stored instance and
     * the other caller returns that one. Databases with no migration path to version 6 are
     * recreated empty.
     */
    fun getDatabase(monthKey: String): MonthlyFinanceDatabase {
        return databaseCache[monthKey] ?: Room.databaseBuilder(
            appContext,
            MonthlyFinanceDatabase::class.java,
            databaseNameForMonth(monthKey)
        ).addMigrations(DatabaseMigrations.MIGRATION_1_2)
            .addMigrations(DatabaseMigrations.MIGRATION_2_3)
            .addMigrations(DatabaseMigrations.MIGRATION_3_4)
            .addMigrations(DatabaseMigrations.MIGRATION_4_5)
            .addMigrations(DatabaseMigrations.MIGRATION_5_6)
            .fallbackToDestructiveMigration()
            .build().also { database ->
            databaseCache.putIfAbsent(monthKey, database)?.let { return it }
        }
    }

    /**
     * Keys are zero-padded, so a descending string sort puts the newest month first.
     */
    fun listMonthKeys(): List<String> {
        return appContext.databaseList()
            .mapNotNull(::monthKeyFromDatabaseName)
            .distinct()
            .sortedDescending()
    }

    companion object {
        private const val DB_PREFIX = "keuangan_"
        private const val DB_SUFFIX = ".db"

        fun databaseNameForMonth(monthKey: String): String = "$DB_PREFIX$monthKey$DB_SUFFIX"

        fun monthKeyFromDatabaseName(databaseName: String): String? {
            if (!databaseName.startsWith(DB_PREFIX) || !databaseName.endsWith(DB_SUFFIX)) return null
            val candidate = databaseName.removePrefix(DB_PREFIX).removeSuffix(DB_SUFFIX)
            // Only four digits, an underscore and two digits between prefix and suffix count; any
            // other file yields null.
            return candidate.takeIf { it.matches(Regex("\\d{4}_\\d{2}")) }
        }
    }
}
