/*
 * Room data access for the app_users table, giving live Flow reads by school or id, suspend
 * lookups by username, deletes scoped to a school, inserts and a full field update by id. Username
 * lookups come in exact and normalized forms, where normalized ones trim and lowercase both the
 * stored and the given value. Write queries return the affected row count, and inserts return the
 * new row id.
 */
package com.quarario.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AppUserDao {
    @Query("SELECT * FROM app_users WHERE schoolId = :schoolId ORDER BY username ASC")
    fun observeBySchoolId(schoolId: String): Flow<List<AppUserEntity>>

    @Query("SELECT * FROM app_users WHERE id = :id")
    suspend fun findById(id: Long): AppUserEntity?

    @Query("SELECT * FROM app_users WHERE id = :id")
    fun observeById(id: Long): Flow<AppUserEntity?>

    /**
     * Usernames are only indexed, not unique, so several schools can share one; with no ORDER BY,
     * which match comes back is not fixed, whereas listByUsername returns all of them sorted by
     * schoolId.
     */
    @Query("SELECT * FROM app_users WHERE username = :username LIMIT 1")
    suspend fun findByUsername(username: String): AppUserEntity?

    @Query("SELECT * FROM app_users WHERE username = :username ORDER BY schoolId ASC")
    suspend fun listByUsername(username: String): List<AppUserEntity>

    @Query(
        """
        SELECT * FROM app_users
        WHERE schoolId = :schoolId
            AND LOWER(TRIM(username)) = LOWER(TRIM(:username))
        ORDER BY id ASC
        LIMIT 1
        """
    )
    /**
     * " Ana " matches a stored "ana"; among several such rows the lowest id wins.
     */
    suspend fun findBySchoolIdAndUsernameNormalized(schoolId: String, username: String): AppUserEntity?

    @Query(
        """
        SELECT * FROM app_users
        WHERE schoolId = :schoolId
            AND username = :username
        LIMIT 1
        """
    )
    /**
     * Exact match, so case and surrounding spaces must agree.
     */
    suspend fun findBySchoolIdAndUsername(schoolId: String, username: String): AppUserEntity?

    @Query("SELECT * FROM app_users WHERE schoolId = :schoolId")
    suspend fun listBySchoolId(schoolId: String): List<AppUserEntity>

    /**
     * Uses the same trim and lowercase matching as the normalized lookup and returns how many rows
     * went.
     */
    @Query("DELETE FROM app_users WHERE schoolId = :schoolId AND LOWER(TRIM(username)) = LOWER(TRIM(:username))")
    suspend fun deleteBySchoolIdAndUsernameNormalized(schoolId: String, username: String): Int

    /**
     * Removes the school's users whose username is not in the list, comparing exactly rather than
     * normalized.
     */
    @Query("DELETE FROM app_users WHERE schoolId = :schoolId AND username NOT IN (:usernames)")
    suspend fun deleteBySchoolIdExceptUsernames(schoolId: String, usernames: List<String>): Int

    @Query("DELETE FROM app_users WHERE schoolId = :schoolId")
    suspend fun deleteBySchoolId(schoolId: String): Int

    /**
     * A clashing primary key makes the insert throw instead of overwriting.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(user: AppUserEntity): Long

    /**
     * On a clashing id the old row is replaced by this one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(user: AppUserEntity): Long

    @Query(
        """
        UPDATE app_users
        SET fullName = :fullName,
            photoBase64 = :photoBase64,
            password = :password,
            role = :role,
            studentName = :studentName,
            schoolKeyId = :schoolKeyId,
            phoneNumber = :phoneNumber,
            email = :email,
            address = :address,
            status = :status,
            accessProfileRaw = :accessProfileRaw
        WHERE id = :id
        """
    )
    /**
     * Overwrites every column except id, schoolId, username and createdAt, and returns 0 when no
     * row has this id.
     */
    suspend fun updateUserById(
        id: Long,
        fullName: String,
        photoBase64: String,
        password: String,
        role: String,
        studentName: String?,
        schoolKeyId: String,
        phoneNumber: String,
        email: String,
        address: String,
        status: String,
        accessProfileRaw: String
    ): Int
}
