/*
 * Keeps user accounts for the active organization in step between a local Room database and a
 * remote user directory, and stores per-organization login sessions in AuthSessionStore. Most
 * write operations follow the same path: trim and check the input, call the remote directory, and
 * change the local user table only after the remote call reports success. A null reply from the
 * remote client becomes a "cannot connect" result. Login finds the user locally or imports them
 * from the remote login reply, then saves the session and token and may rewrite the stored
 * organization account. Each logged-user lookup is keyed by the organization id read from
 * SchoolAccountStore, so that account must be set before session-based methods can succeed.
 */
package com.quarario.app.data

import android.content.Context
import androidx.room.Room
import com.quarario.app.R
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * Validation and remote failures come back as AuthActionResult values rather than exceptions. A
 * success flag with an empty message is also a valid result: the transaction-reset check returns
 * one.
 */
class AuthRepository(context: Context) {

    /**
     * Only the application context is kept, so the repository does not hold on to an Activity, and
     * the getString calls for result messages keep working after the caller's screen is gone.
     */
    private val appContext = context.applicationContext
    /**
     * Migrations 1→2 through 4→5 are applied step by step. A schema change with no registered path
     * makes Room drop and recreate the tables (fallbackToDestructiveMigration), which wipes every
     * locally stored user and any session that points at one.
     */
    private val authDatabase = Room.databaseBuilder(
        appContext,
        AuthDatabase::class.java,
        AUTH_DATABASE_NAME
    ).addMigrations(
        AuthDatabaseMigrations.MIGRATION_1_2,
        AuthDatabaseMigrations.MIGRATION_2_3,
        AuthDatabaseMigrations.MIGRATION_3_4,
        AuthDatabaseMigrations.MIGRATION_4_5
    ).fallbackToDestructiveMigration().build()
    /**
     * Internal visibility lets other classes in the module use the DAO and session store directly.
     * Writes made that way skip the normalization and remote-first ordering that the methods below
     * apply.
     */
    internal val userDao = authDatabase.appUserDao()
    internal val sessionStore = AuthSessionStore(appContext)
    /**
     * Holds the active organization account. Its schoolId decides which users are synced, which
     * session is read, and which id a new registration must match. Its keyId and finance fields
     * can be rewritten by login.
     */
    private val organizationAccountStore = SchoolAccountStore(appContext)
    /**
     * Nearly every remote call is checked with isConfigured first. A null result from its suspend
     * calls is treated as "server unreachable", not as a rejection.
     */
    private val userDirectoryClient = UserDirectoryClient(appContext)

    @OptIn(ExperimentalCoroutinesApi::class)
    fun observeCurrentUser(): Flow<AppUserRecord?> {
        // Both levels use flatMapLatest. A change of organization cancels the inner session flow,
        // and a change of logged user id cancels the row flow. Stale users from a previous
        // organization are therefore never emitted after a switch.
        return organizationAccountStore.observeOrganizationAccount().flatMapLatest { account ->
            val organizationId = account.schoolId.trim()
            // The organization id is trimmed before the check, so an id made only of spaces counts
            // as "no organization" and yields null without touching the session store.
            if (organizationId.isBlank()) {
                flowOf(null)
            } else {
                sessionStore.observeLoggedUserIdForSchool(organizationId).flatMapLatest { userId ->
                    if (userId == null) {
                        // No logged user for this organization emits null. Logout and the session
                        // clearing during sync lead here.
                        flowOf(null)
                    } else {
                        // If the row is deleted while observed, the DAO flow emits null, which
                        // maps to null. Deleting a user during sync therefore also clears the
                        // observed current user.
                        userDao.observeById(userId).map { it?.toRecord() }
                    }
                }
            }
        }
    }

    fun observeUsersBySchoolId(schoolId: String): Flow<List<AppUserRecord>> {
        // Only trimmed, not lowercased. Whether the DAO query ignores case is decided by its SQL,
        // not here.
        val normalizedSchoolId = schoolId.trim()
        return if (normalizedSchoolId.isBlank()) {
            // A blank id yields a single empty list without querying the database.
            flowOf(emptyList())
        } else {
            userDao.observeBySchoolId(normalizedSchoolId).map { users -> users.map { it.toRecord() } }
        }
    }

    /**
     * Alias that passes the organization id through unchanged as the school id.
     */
    fun observeUsersByOrganizationId(organizationId: String): Flow<List<AppUserRecord>> =
        observeUsersBySchoolId(organizationId)

    /**
     * Self-registration path. The new account always gets role PENGUNJUNG and status PENDING. The
     * mode is read from the stored organization account, not passed in. Login accepts PENDING
     * accounts but returns the "home only" message for them.
     */
    suspend fun register(
        fullName: String,
        username: String,
        password: String,
        schoolId: String,
        schoolKeyId: String,
        photoBase64: String,
        phoneNumber: String,
        email: String,
        address: String
    ): AuthActionResult {
        val organizationAccount = organizationAccountStore.getOrganizationAccount()
        // A blank or unset mode falls back to "EDUCATION" before it is sent to the directory.
        val organizationMode = organizationAccount.organizationMode.trim().ifBlank { "EDUCATION" }
        return registerInternal(
            fullName = fullName,
            username = username,
            password = password,
            organizationId = schoolId,
            keyId = schoolKeyId,
            photoBase64 = photoBase64,
            phoneNumber = phoneNumber,
            email = email,
            address = address,
            organizationMode = organizationMode,
            registrationRole = AppUserRole.PENGUNJUNG,
            accountStatus = "PENDING",
            successMessageResId = R.string.auth_msg_register_success
        )
    }

    /**
     * Creates an account with role SUPER_USER and status ACTIVE, so it can log in fully at once.
     * The organization mode comes from the caller, and registerInternal replaces a blank value
     * with "EDUCATION".
     */
    suspend fun registerSchoolSuperUser(
        fullName: String,
        username: String,
        password: String,
        schoolId: String,
        schoolKeyId: String,
        phoneNumber: String,
        email: String,
        address: String,
        photoBase64: String = "",
        organizationMode: String = "EDUCATION"
    ): AuthActionResult {
        return registerInternal(
            fullName = fullName,
            username = username,
            password = password,
            organizationId = schoolId,
            keyId = schoolKeyId,
            photoBase64 = photoBase64,
            phoneNumber = phoneNumber,
            email = email,
            address = address,
            organizationMode = organizationMode,
            registrationRole = AppUserRole.SUPER_USER,
            accountStatus = "ACTIVE",
            successMessageResId = R.string.auth_msg_register_superuser_success
        )
    }

    /**
     * Alias that renames organizationId/keyId to the school-named parameters and forwards
     * everything, defaults included.
     */
    suspend fun registerOrganizationSuperUser(
        fullName: String,
        username: String,
        password: String,
        organizationId: String,
        keyId: String,
        phoneNumber: String,
        email: String,
        address: String,
        photoBase64: String = "",
        organizationMode: String = "EDUCATION"
    ): AuthActionResult {
        return registerSchoolSuperUser(
            fullName = fullName,
            username = username,
            password = password,
            schoolId = organizationId,
            schoolKeyId = keyId,
            phoneNumber = phoneNumber,
            email = email,
            address = address,
            photoBase64 = photoBase64,
            organizationMode = organizationMode
        )
    }

    /**
     * Order matters. It trims the input, checks it locally, compares it with the active
     * organization, checks for a local duplicate, requires a configured server, registers
     * remotely, and only then inserts the local row. Because the insert comes last, a server
     * rejection or an unreachable server leaves nothing in the local table.
     */
    private suspend fun registerInternal(
        fullName: String,
        username: String,
        password: String,
        organizationId: String,
        keyId: String,
        photoBase64: String,
        phoneNumber: String,
        email: String,
        address: String,
        organizationMode: String,
        registrationRole: AppUserRole,
        accountStatus: String,
        successMessageResId: Int
    ): AuthActionResult {
        val normalizedName = fullName.trim()
        // Usernames are lowercased on every path here (register, login, reset, sync), so "Admin"
        // and "admin" refer to the same account.
        val normalizedUsername = username.trim().lowercase()
        // Passwords are trimmed in every method that takes one, so leading and trailing spaces
        // never count: " pass " and "pass" are the same password.
        val normalizedPassword = password.trim()
        val normalizedOrganizationId = organizationId.trim()
        val normalizedKeyId = keyId.trim()
        val normalizedPhotoBase64 = normalizePhotoBase64(photoBase64)
        val normalizedPhone = phoneNumber.trim()
        val normalizedEmail = email.trim()
        val normalizedAddress = address.trim()

        // The first failing check returns, in this order. Input with an empty name and a
        // two-letter username reports only AUTH_FULL_NAME_REQUIRED.
        if (normalizedName.isEmpty()) return registerInternalFail("AUTH_FULL_NAME_REQUIRED", R.string.auth_msg_full_name_required)
        // The limit is at least 4 characters after trimming: "abc" fails and "abcd" passes. The
        // same limit applies to passwords and to new passwords in reset and change.
        if (normalizedUsername.length < 4) return registerInternalFail("AUTH_USERNAME_MIN", R.string.auth_msg_username_min)
        if (normalizedPassword.length < 4) return registerInternalFail("AUTH_PASSWORD_MIN", R.string.auth_msg_password_min)
        if (normalizedOrganizationId.isEmpty()) return registerInternalFail("AUTH_SCHOOL_ID_REQUIRED", R.string.auth_msg_school_id_required)
        if (normalizedKeyId.isEmpty()) return registerInternalFail("AUTH_KEY_ID_REQUIRED", R.string.auth_msg_key_id_required)
        if (normalizedPhone.isEmpty()) return registerInternalFail("AUTH_PHONE_REQUIRED", R.string.auth_msg_phone_required)
        // The only format rule is that "@" appears somewhere, so "a@" passes while "name.domain"
        // fails.
        if (normalizedEmail.isEmpty() || !normalizedEmail.contains("@")) return registerInternalFail("AUTH_EMAIL_INVALID", R.string.auth_msg_email_invalid)
        if (normalizedAddress.isEmpty()) return registerInternalFail("AUTH_ADDRESS_REQUIRED", R.string.auth_msg_address_required)
        // The limit applies to the normalized string. A 200_000-character photo passes and 200_001
        // is rejected with AUTH_PHOTO_TOO_LARGE.
        if (normalizedPhotoBase64.length > MAX_PHOTO_BASE64_LENGTH) return registerInternalFail("AUTH_PHOTO_TOO_LARGE", R.string.auth_msg_photo_too_large)

        // This re-reads the account because register may have been called from either public entry
        // point.
        val organizationAccount = organizationAccountStore.getSchoolAccount()
        val expectedSchoolId = organizationAccount.schoolId.trim()
        // With no active organization (blank id), any organization id is accepted. Otherwise the
        // ids must match ignoring case: "SCH01" matches "sch01". Both ids are passed as format
        // arguments to the mismatch message.
        if (expectedSchoolId.isNotBlank() && !normalizedOrganizationId.equals(expectedSchoolId, true)) {
            return registerInternalFail("AUTH_SCHOOL_ID_MISMATCH", R.string.auth_msg_school_id_mismatch, normalizedOrganizationId, expectedSchoolId)
        }

        // The duplicate check covers only this device's table for this organization. The server
        // can still refuse the name, and that refusal is returned as-is at the remote-result
        // check.
        val existing = userDao.findBySchoolIdAndUsername(normalizedOrganizationId, normalizedUsername)
        if (existing != null) return registerInternalFail("AUTH_USERNAME_TAKEN", R.string.auth_msg_username_taken)
        // There is no offline registration. Without a configured server the call fails before
        // anything is stored.
        if (!userDirectoryClient.isConfigured()) return registerInternalFail("AUTH_SERVER_REQUIRED", R.string.auth_msg_user_backend_not_configured)

        // The role's default access profile is serialized once and used both for the server
        // request and for the local row, so both start with identical raw text.
        val accessProfileRaw = UserAccessProfile.defaultForRole(registrationRole).toJsonRaw()
        val remoteResult = userDirectoryClient.registerUser(
            UserDirectoryRegistrationInput(
                schoolId = normalizedOrganizationId,
                schoolKeyId = normalizedKeyId,
                organizationMode = organizationMode.trim().ifBlank { "EDUCATION" },
                fullName = normalizedName,
                username = normalizedUsername,
                photoBase64 = normalizedPhotoBase64,
                password = normalizedPassword,
                role = registrationRole,
                studentName = null,
                phoneNumber = normalizedPhone,
                email = normalizedEmail,
                address = normalizedAddress,
                status = accountStatus,
                accessProfileRaw = accessProfileRaw
            )
        ) ?: return registerInternalFail("AUTH_SERVER_UNREACHABLE", R.string.auth_msg_cannot_connect_user)

        // A server rejection is passed through unchanged. Its message therefore lacks the "CODE|"
        // prefix that the local failures in this method carry.
        if (!remoteResult.success) return remoteResult

        // The local row mirrors what was sent to the server, except that the password goes through
        // normalizeStoredPassword and createdAt comes from the device clock.
        userDao.insert(
            AppUserEntity(
                schoolId = normalizedOrganizationId,
                schoolKeyId = normalizedKeyId,
                fullName = normalizedName,
                username = normalizedUsername,
                photoBase64 = normalizedPhotoBase64,
                password = normalizeStoredPassword(normalizedPassword),
                role = registrationRole.name,
                studentName = null,
                phoneNumber = normalizedPhone,
                email = normalizedEmail,
                address = normalizedAddress,
                status = accountStatus,
                accessProfileRaw = accessProfileRaw,
                createdAt = System.currentTimeMillis()
            )
        )
        // Success messages are plain localized text without a code prefix.
        return AuthActionResult(true, appContext.getString(successMessageResId))
    }

    /**
     * Builds a message in the form "CODE|text", for example "AUTH_USERNAME_MIN|<localized text>".
     * The args are spread into getString as format arguments, which is how the mismatch failure
     * embeds both organization ids. Only registration uses this prefixed format; the other methods
     * return bare text.
     */
    private fun registerInternalFail(code: String, messageResId: Int, vararg args: Any): AuthActionResult {
        return AuthActionResult(false, "$code|${appContext.getString(messageResId, *args)}")
    }

    /**
     * Login has a fixed sequence. It checks the input and the active organization. It resolves the
     * user from the local table, or imports them through a remote login. For a local user it tries
     * a second remote login to refresh the row and token. It checks the local password only when
     * no remote login succeeded, then checks the status. Finally it may update the organization
     * account, saves the session and token, and picks the message.
     */
    suspend fun login(username: String, password: String): AuthActionResult {
        val normalizedUsername = username.trim().lowercase()
        val normalizedPassword = password.trim()
        // resolvedOrganizationId and resolvedKeyId start from the stored account. The local-user
        // branch may replace them with values from the row.
        val organizationAccount = organizationAccountStore.getSchoolAccount()
        val startupOrganizationId = organizationAccount.schoolId.trim()
        var resolvedOrganizationId = startupOrganizationId
        var resolvedKeyId = organizationAccount.keyId.trim()
        if (normalizedUsername.isEmpty() || normalizedPassword.isEmpty()) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_username_password_required))
        }
        // Without an active organization there is no table scope to search, so login is refused
        // rather than guessing among organizations.
        if (startupOrganizationId.isBlank()) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_username_multi_school))
        }

        // remoteLoginVerified records that the server accepted the password, which skips the local
        // password check. importedFromRemoteLogin stops a second remote login for a user who was
        // just imported.
        var remoteToken = ""
        var remoteLoginVerified = false
        var importedFromRemoteLogin = false
        var resolvedUser: AppUserEntity
        // The local lookup is scoped to the active organization. A row for the same username under
        // another organization is not found here.
        val localUser = userDao.findBySchoolIdAndUsername(
            schoolId = startupOrganizationId,
            username = normalizedUsername
        )

        // The organization id comes from the row unless the row's id is blank. The key id from the
        // row is used only when the stored account has none.
        if (localUser != null) {
            resolvedOrganizationId = localUser.schoolId.trim().ifBlank { startupOrganizationId }
            if (resolvedKeyId.isBlank()) {
                resolvedKeyId = localUser.schoolKeyId.trim()
            }
            resolvedUser = localUser
        } else {
            // An unknown user with no configured server cannot be checked anywhere, so the result
            // is "account not found".
            if (!userDirectoryClient.isConfigured()) {
                return AuthActionResult(false, appContext.getString(R.string.auth_msg_account_not_found))
            }
            val remoteLogin = userDirectoryClient.loginUser(
                schoolId = startupOrganizationId,
                username = normalizedUsername,
                password = normalizedPassword
            )
            // A null reply and a rejection both refuse login. The server's message is preferred,
            // and "account not found" is used only when there is no reply or no message.
            if (remoteLogin == null || !remoteLogin.success) {
                return AuthActionResult(
                    false,
                    remoteLogin?.message ?: appContext.getString(R.string.auth_msg_account_not_found)
                )
            }
            remoteToken = remoteLogin.authToken.trim()
            // A successful reply without a user record is refused, because the session needs a
            // local row id to point at.
            val remoteUser = remoteLogin.user
                ?: return AuthActionResult(false, appContext.getString(R.string.auth_msg_user_data_incomplete))
            // Inserts the imported user as a new local row (existing = null). The returned entity
            // carries the generated id used for the session.
            resolvedUser = upsertLocalUserFromRemote(
                existing = null,
                fallbackSchoolId = startupOrganizationId,
                remoteUser = remoteUser
            )
            remoteLoginVerified = true
            importedFromRemoteLogin = true
        }

        resolvedOrganizationId = resolvedOrganizationId.ifBlank { resolvedUser.schoolId.trim() }
        // Pengguna lokal tetap diverifikasi ke server bila tersedia untuk menyegarkan data dan token.
        if (!importedFromRemoteLogin && userDirectoryClient.isConfigured() && resolvedOrganizationId.isNotBlank()) {
            // There are three outcomes for a local user. On success the row and token are
            // refreshed. On a rejection reply login fails, even if the local password would match.
            // On a null reply (unreachable) login falls through to the local password check below.
            val remoteLogin = userDirectoryClient.loginUser(
                schoolId = resolvedOrganizationId,
                username = normalizedUsername,
                password = normalizedPassword
            )
            if (remoteLogin != null && remoteLogin.success) {
                remoteToken = remoteLogin.authToken.trim()
                val remoteUser = remoteLogin.user
                // A successful reply without a user record leaves the local row as it is but still
                // counts as verified.
                if (remoteUser != null) {
                    resolvedUser = upsertLocalUserFromRemote(
                        existing = resolvedUser,
                        fallbackSchoolId = resolvedOrganizationId,
                        remoteUser = remoteUser
                    )
                }
                // Setting this skips the local password comparison below, so a password changed on
                // the server is accepted even while the local row still holds the old one.
                remoteLoginVerified = true
            } else if (remoteLogin != null) {
                return AuthActionResult(
                    false,
                    remoteLogin.message ?: appContext.getString(R.string.auth_msg_wrong_password)
                )
            }
        }

        // The mutable results are frozen into vals so the rest of login reads one settled user and
        // token.
        val user = resolvedUser
        val authToken = remoteToken

        // The stored password is checked only when no remote login succeeded. If the server
        // cannot be reached for a locally known user, login falls back to
        // isPasswordMatch against the local row.
        if (!remoteLoginVerified && !isPasswordMatch(user.password, normalizedPassword)) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_wrong_password))
        }

        // Only ACTIVE or PENDING (ignoring case) may log in. "suspended" is refused, and its text
        // is shown in the message. A blank status is also refused, but the message shows
        // "PENDING".
        val isActiveAccount = user.status.equals("ACTIVE", true)
        val isPendingAccount = user.status.equals("PENDING", true)
        if (!isActiveAccount && !isPendingAccount) {
            val statusText = if (user.status.isNotBlank()) user.status else "PENDING"
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_pending_status, statusText))
        }

        // The row's own organization and key id take priority, and the ids resolved earlier fill
        // in when the row's values are blank.
        val loginSchoolId = user.schoolId.trim().ifBlank { resolvedOrganizationId }
        val loginKeyId = user.schoolKeyId.trim().ifBlank { resolvedKeyId }
        if (loginSchoolId.isNotBlank() && loginKeyId.isNotBlank()) {
            // The account is rewritten only when both ids are non-blank and at least one differs
            // ignoring case. For example, account "A"/"k1" and user "B"/"k1" save "B"/"k1" and
            // clear the finance URL and spreadsheet id. A change in key id alone keeps the finance
            // settings.
            val hasSchoolIdChanged = !organizationAccount.schoolId.equals(loginSchoolId, true)
            val hasKeyIdChanged = !organizationAccount.keyId.equals(loginKeyId, true)

            if (hasSchoolIdChanged || hasKeyIdChanged) {
                organizationAccountStore.saveSchoolAccount(
                    organizationAccount.copy(
                        schoolId = loginSchoolId,
                        keyId = loginKeyId,
                        financeApiUrl = if (hasSchoolIdChanged) "" else organizationAccount.financeApiUrl,
                        financeSpreadsheetId = if (hasSchoolIdChanged) "" else organizationAccount.financeSpreadsheetId
                    )
                )
            }
        }

        // The user id is saved under the organization id read at the start of login. The token
        // below is saved under loginSchoolId, falling back to that same starting id when
        // loginSchoolId is blank.
        sessionStore.saveLoggedUserIdForSchool(startupOrganizationId, user.id)
        // A blank token, from a login checked only locally or a server reply without one, leaves
        // any previously saved token in place.
        if (authToken.isNotBlank()) {
            sessionStore.saveAuthTokenForSchool(loginSchoolId.ifBlank { startupOrganizationId }, authToken)
        }

        // Priority order: a PENDING account always gets the "home only" message, even when its
        // organization is known. The welcome message includes the user's full name.
        val loginMessage = if (isPendingAccount) {
            appContext.getString(R.string.auth_msg_login_success_pending_home_only)
        } else if (loginSchoolId.isBlank()) {
            appContext.getString(R.string.auth_msg_login_success_school_not_selected)
        } else {
            appContext.getString(R.string.auth_msg_login_success_welcome, user.fullName)
        }
        return AuthActionResult(true, loginMessage)
    }

    /**
     * Handled entirely by the remote directory. After the same trimming and lowercasing as login,
     * the request is forwarded, and no local row is read or changed.
     */
    suspend fun requestPasswordResetToken(
        schoolId: String,
        username: String,
        email: String
    ): AuthActionResult {
        val normalizedSchoolId = schoolId.trim()
        val normalizedUsername = username.trim().lowercase()
        val normalizedEmail = email.trim()
        if (normalizedSchoolId.isBlank()) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_school_id_required))
        }
        if (normalizedUsername.isBlank()) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_username_required))
        }
        // Only the presence of "@" is checked, the same rule as registration and profile update.
        if (normalizedEmail.isBlank() || !normalizedEmail.contains("@")) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_email_invalid))
        }
        if (!userDirectoryClient.isConfigured()) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_user_backend_not_configured))
        }
        // A null reply becomes "cannot connect". Any non-null server result, success or failure,
        // is returned unchanged.
        return userDirectoryClient.requestPasswordResetToken(
            schoolId = normalizedSchoolId,
            username = normalizedUsername,
            email = normalizedEmail
        ) ?: AuthActionResult(false, appContext.getString(R.string.auth_msg_cannot_connect_user))
    }

    /**
     * Alias that forwards the organization id as the school id.
     */
    suspend fun requestPasswordResetTokenByOrganizationId(
        organizationId: String,
        username: String,
        email: String
    ): AuthActionResult = requestPasswordResetToken(
        schoolId = organizationId,
        username = username,
        email = email
    )

    /**
     * Remote first. The server validates the token and sets the new password. Only after it
     * succeeds is the local copy updated, and then only when this device already has a row for
     * that organization and username.
     */
    suspend fun resetPasswordWithToken(
        schoolId: String,
        username: String,
        token: String,
        newPassword: String
    ): AuthActionResult {
        val normalizedSchoolId = schoolId.trim()
        val normalizedUsername = username.trim().lowercase()
        val normalizedToken = token.trim()
        val normalizedNewPassword = newPassword.trim()
        if (normalizedSchoolId.isBlank()) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_school_id_required))
        }
        if (normalizedUsername.isBlank()) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_username_required))
        }
        if (normalizedToken.isBlank()) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_token_required))
        }
        // New passwords need at least 4 characters after trimming, the same limit as registration.
        if (normalizedNewPassword.length < 4) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_new_password_min))
        }
        if (!userDirectoryClient.isConfigured()) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_user_backend_not_configured))
        }

        val remoteResult = userDirectoryClient.resetPasswordWithToken(
            schoolId = normalizedSchoolId,
            username = normalizedUsername,
            token = normalizedToken,
            newPassword = normalizedNewPassword
        ) ?: return AuthActionResult(false, appContext.getString(R.string.auth_msg_cannot_connect_user))

        // A server failure, such as an invalid or expired token, is returned before any local
        // change.
        if (!remoteResult.success) return remoteResult

        // If the device has no row for this user, nothing local changes. A later login imports the
        // user through the remote path with the new password.
        val localUser = userDao.findBySchoolIdAndUsername(normalizedSchoolId, normalizedUsername)
        if (localUser != null) {
            // Every field except the password is copied back from the row, because updateUserById
            // rewrites all of these columns at once.
            userDao.updateUserById(
                id = localUser.id,
                fullName = localUser.fullName,
                photoBase64 = localUser.photoBase64,
                password = normalizeStoredPassword(normalizedNewPassword),
                role = localUser.role,
                studentName = localUser.studentName,
                schoolKeyId = localUser.schoolKeyId,
                phoneNumber = localUser.phoneNumber,
                email = localUser.email,
                address = localUser.address,
                status = localUser.status,
                accessProfileRaw = localUser.accessProfileRaw
            )
        }
        return remoteResult
    }

    /**
     * Alias that forwards the organization id as the school id.
     */
    suspend fun resetPasswordWithTokenByOrganizationId(
        organizationId: String,
        username: String,
        token: String,
        newPassword: String
    ): AuthActionResult = resetPasswordWithToken(
        schoolId = organizationId,
        username = username,
        token = token,
        newPassword = newPassword
    )

    /**
     * The device only checks that the target and requesting usernames are present (both failures
     * reuse the username-required message). Whether the requester may issue a token is decided by
     * the server.
     */
    suspend fun issuePasswordResetTokenBySuperUser(
        schoolId: String,
        username: String,
        requestedByUsername: String
    ): AuthActionResult {
        val normalizedSchoolId = schoolId.trim()
        val normalizedUsername = username.trim().lowercase()
        val normalizedRequestedByUsername = requestedByUsername.trim().lowercase()
        if (normalizedSchoolId.isBlank()) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_school_id_required))
        }
        if (normalizedUsername.isBlank()) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_username_required))
        }
        if (normalizedRequestedByUsername.isBlank()) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_username_required))
        }
        if (!userDirectoryClient.isConfigured()) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_user_backend_not_configured))
        }
        return userDirectoryClient.issuePasswordResetTokenBySuperUser(
            schoolId = normalizedSchoolId,
            username = normalizedUsername,
            requestedByUsername = normalizedRequestedByUsername
        ) ?: AuthActionResult(false, appContext.getString(R.string.auth_msg_cannot_connect_user))
    }

    /**
     * Alias that forwards the organization id as the school id.
     */
    suspend fun issuePasswordResetTokenByOrganizationSuperUser(
        organizationId: String,
        username: String,
        requestedByUsername: String
    ): AuthActionResult = issuePasswordResetTokenBySuperUser(
        schoolId = organizationId,
        username = username,
        requestedByUsername = requestedByUsername
    )


    /**
     * Flow: check the ids, normalize the profile and status, send them to the server, and only on
     * success mirror the role, status and profile into the local table.
     */
    suspend fun updateUserAccessProfile(
        schoolId: String,
        username: String,
        requestedByUsername: String,
        requestedByRole: AppUserRole,
        targetRole: AppUserRole,
        targetStatus: String,
        accessProfile: UserAccessProfile
    ): AuthActionResult {
        val normalizedSchoolId = schoolId.trim()
        val normalizedTargetUsername = username.trim().lowercase()
        val normalizedRequestedByUsername = requestedByUsername.trim().lowercase()
        if (normalizedSchoolId.isBlank()) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_school_id_required))
        }
        if (normalizedTargetUsername.isBlank()) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_username_required))
        }
        if (!userDirectoryClient.isConfigured()) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_user_backend_not_configured))
        }

        // Round trip: the given profile is serialized and parsed again with targetRole, so the raw
        // text stored and sent is whatever fromRaw produces for that role. The same string goes to
        // the server and to the local row.
        val normalizedProfileRaw = accessProfile
            .let { UserAccessProfile.fromRaw(it.toJsonRaw(), targetRole) }
            .toJsonRaw()
        // The status is forced into the two login-capable values: " active" becomes "ACTIVE",
        // while "disabled" or a blank value becomes "PENDING".
        val normalizedTargetStatus = targetStatus.trim().uppercase().takeIf {
            it == "ACTIVE" || it == "PENDING"
        } ?: "PENDING"

        val remoteResult = userDirectoryClient.updateUserAccessProfile(
            schoolId = normalizedSchoolId,
            targetUsername = normalizedTargetUsername,
            requestedByUsername = normalizedRequestedByUsername,
            requestedByRole = requestedByRole.name,
            targetRole = targetRole.name,
            targetStatus = normalizedTargetStatus,
            accessProfileRaw = normalizedProfileRaw
        ) ?: return AuthActionResult(false, appContext.getString(R.string.auth_msg_cannot_connect_user))

        // A server rejection, such as missing rights, returns before any local write.
        if (!remoteResult.success) return remoteResult

        // First the row in this organization with the normalized username is rewritten, keeping
        // its password and contact fields. A student name survives only if the new role requires
        // one and it is non-blank; otherwise it becomes null. The elvis branch runs when the first
        // let yields null, including when no row matches. It then takes a row with that username
        // from any organization and upserts a copy moved into this organization. If neither lookup
        // finds a row, nothing local changes.
        userDao.findBySchoolIdAndUsernameNormalized(normalizedSchoolId, normalizedTargetUsername)?.let { target ->
            userDao.updateUserById(
                id = target.id,
                fullName = target.fullName,
                photoBase64 = target.photoBase64,
                password = target.password,
                role = targetRole.name,
                studentName = target.studentName?.takeIf { targetRole.requiresStudentName && it.isNotBlank() },
                schoolKeyId = target.schoolKeyId,
                phoneNumber = target.phoneNumber,
                email = target.email,
                address = target.address,
                status = normalizedTargetStatus,
                accessProfileRaw = normalizedProfileRaw
            )
        } ?: userDao.findByUsername(normalizedTargetUsername)?.let { candidate ->
            userDao.upsert(
                candidate.copy(
                    schoolId = normalizedSchoolId,
                    role = targetRole.name,
                    studentName = candidate.studentName?.takeIf { targetRole.requiresStudentName && it.isNotBlank() },
                    status = normalizedTargetStatus,
                    accessProfileRaw = normalizedProfileRaw
                )
            )
        }
        return remoteResult
    }

    /**
     * Alias that forwards the organization id as the school id.
     */
    suspend fun updateUserAccessProfileByOrganizationId(
        organizationId: String,
        username: String,
        requestedByUsername: String,
        requestedByRole: AppUserRole,
        targetRole: AppUserRole,
        targetStatus: String,
        accessProfile: UserAccessProfile
    ): AuthActionResult = updateUserAccessProfile(
        schoolId = organizationId,
        username = username,
        requestedByUsername = requestedByUsername,
        requestedByRole = requestedByRole,
        targetRole = targetRole,
        targetStatus = targetStatus,
        accessProfile = accessProfile
    )

    /**
     * The permission check happens on the server. Locally the method checks the ids, blocks
     * self-deletion, and deletes the local row only after the server confirms.
     */
    suspend fun deleteUser(
        schoolId: String,
        username: String,
        requestedByUsername: String,
        requestedByRole: AppUserRole
    ): AuthActionResult {
        val normalizedSchoolId = schoolId.trim()
        val normalizedTargetUsername = username.trim().lowercase()
        val normalizedRequestedByUsername = requestedByUsername.trim().lowercase()
        if (normalizedSchoolId.isBlank()) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_school_id_required))
        }
        if (normalizedTargetUsername.isBlank()) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_username_required))
        }
        // Both names are trimmed and lowercased first, so "Admin " deleting "admin" is still
        // blocked as self-deletion.
        if (normalizedTargetUsername == normalizedRequestedByUsername) {
            return AuthActionResult(false, appContext.getString(R.string.user_access_delete_self_blocked))
        }
        if (!userDirectoryClient.isConfigured()) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_user_backend_not_configured))
        }

        val remoteResult = userDirectoryClient.deleteUser(
            schoolId = normalizedSchoolId,
            username = normalizedTargetUsername,
            requestedByUsername = normalizedRequestedByUsername,
            requestedByRole = requestedByRole.name
        ) ?: return AuthActionResult(false, appContext.getString(R.string.auth_msg_cannot_connect_user))

        // On failure the local row stays, so the local table never loses a user the server still
        // has.
        if (remoteResult.success) {
            userDao.deleteBySchoolIdAndUsernameNormalized(normalizedSchoolId, normalizedTargetUsername)
        }
        return remoteResult
    }

    suspend fun deleteUserByOrganizationId(
        organizationId: String,
        username: String,
        requestedByUsername: String,
        requestedByRole: AppUserRole
    ): AuthActionResult = deleteUser(
        schoolId = organizationId,
        username = username,
        requestedByUsername = requestedByUsername,
        requestedByRole = requestedByRole
    )

    /**
     * Works only on local state with no remote call. It needs a full active account (id and key),
     * a session for that organization, an existing row, and a row whose organization equals the
     * active one ignoring case.
     */
    suspend fun ensureLoggedUserRegisteredInActiveSchool(): AuthActionResult {
        val organizationAccount = organizationAccountStore.getSchoolAccount()
        val schoolId = organizationAccount.schoolId.trim()
        val schoolKeyId = organizationAccount.keyId.trim()
        if (schoolId.isBlank() || schoolKeyId.isBlank()) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_school_data_invalid))
        }

        // A missing session or a missing row both ask for a new login, so a user deleted by sync
        // has to log in again.
        val userId = sessionStore.getLoggedUserIdForSchool(schoolId)
            ?: return AuthActionResult(false, appContext.getString(R.string.auth_msg_relogin_required))

        val user = userDao.findById(userId)
            ?: return AuthActionResult(false, appContext.getString(R.string.auth_msg_relogin_required))

        if (user.schoolId.equals(schoolId, true)) {
            return AuthActionResult(true, appContext.getString(R.string.common_msg_success))
        }

        // The mismatch message includes both the row's organization and the active one, in that
        // order.
        return AuthActionResult(
            success = false,
            message = appContext.getString(R.string.auth_msg_user_school_mismatch_relogin, user.schoolId, schoolId)
        )
    }

    /**
     * Alias for the organization-named call.
     */
    suspend fun ensureLoggedUserRegisteredInActiveOrganization(): AuthActionResult =
        ensureLoggedUserRegisteredInActiveSchool()

    /**
     * Local only: clears what the session store holds for the active organization. No remote call
     * is made and no rows are removed. With no active organization it does nothing.
     */
    suspend fun logout() {
        val schoolId = organizationAccountStore.getSchoolAccount().schoolId.trim()
        if (schoolId.isBlank()) return
        sessionStore.clearLoggedUserForSchool(schoolId)
    }

    /**
     * Unlike the other remote operations here, this call is not gated by isConfigured and its
     * result is used directly rather than checked for null. The local session is cleared only when
     * the server reports success.
     */
    suspend fun logoutAllDevices(): AuthActionResult {
        val schoolId = organizationAccountStore.getSchoolAccount().schoolId.trim()
        if (schoolId.isBlank()) {
            return AuthActionResult(false, "Organisasi aktif tidak ditemukan.")
        }
        val result = userDirectoryClient.logoutAllDevices(schoolId)
        if (result.success) {
            sessionStore.clearLoggedUserForSchool(schoolId)
        }
        return result
    }

    /**
     * Re-checks the logged-in user against the local row only: the password typed twice and the
     * phone number. On success it returns an empty message, so callers should read the success
     * flag rather than the text.
     */
    suspend fun verifyCurrentUserForTransactionReset(
        password: String,
        passwordConfirmation: String,
        phoneNumber: String
    ): AuthActionResult {
        val normalizedPassword = password.trim()
        val normalizedPasswordConfirmation = passwordConfirmation.trim()
        val normalizedInputPhone = phoneNumber.trim()
        // The checks run in order: length, confirmation present, confirmation equal, phone
        // present. The first failure returns.
        if (normalizedPassword.length < 4) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_password_min))
        }
        if (normalizedPasswordConfirmation.isBlank()) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_password_confirmation_required))
        }
        if (normalizedPassword != normalizedPasswordConfirmation) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_password_confirmation_mismatch))
        }
        if (normalizedInputPhone.isBlank()) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_phone_required))
        }

        val schoolId = organizationAccountStore.getSchoolAccount().schoolId.trim()
        // The session lookup uses the active organization id as read, without a blank check. A
        // missing session or a missing row asks for a new login.
        val userId = sessionStore.getLoggedUserIdForSchool(schoolId)
            ?: return AuthActionResult(false, appContext.getString(R.string.auth_msg_relogin_required))
        val user = userDao.findById(userId)
            ?: return AuthActionResult(false, appContext.getString(R.string.auth_msg_relogin_required))

        // The password is compared with the stored value through isPasswordMatch, with no server
        // involved, so this works offline.
        if (!isPasswordMatch(user.password, normalizedPassword)) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_wrong_password))
        }

        val storedPhone = normalizeComparablePhone(user.phoneNumber)
        val typedPhone = normalizeComparablePhone(normalizedInputPhone)
        // Both numbers go through normalizeComparablePhone before comparison, and a blank result
        // on either side counts as a mismatch rather than a match.
        if (storedPhone.isBlank() || typedPhone.isBlank() || storedPhone != typedPhone) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_phone_mismatch))
        }

        return AuthActionResult(true, "")
    }

    /**
     * Validates the input, checks the current password against the local row, then changes it on
     * the server when possible, and finally writes the new password locally.
     */
    suspend fun changeCurrentUserPassword(
        currentPassword: String,
        newPassword: String,
        newPasswordConfirmation: String
    ): AuthActionResult {
        val normalizedCurrentPassword = currentPassword.trim()
        val normalizedNewPassword = newPassword.trim()
        val normalizedNewPasswordConfirmation = newPasswordConfirmation.trim()

        if (normalizedCurrentPassword.isBlank()) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_current_password_required))
        }
        if (normalizedNewPassword.length < 4) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_new_password_min))
        }
        if (normalizedNewPasswordConfirmation.isBlank()) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_password_confirmation_required))
        }
        if (normalizedNewPassword != normalizedNewPasswordConfirmation) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_password_confirmation_mismatch))
        }
        // Compared after trimming, so " pass1" and "pass1" count as the same password and are
        // refused.
        if (normalizedCurrentPassword == normalizedNewPassword) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_new_password_same_as_current))
        }

        val schoolId = organizationAccountStore.getSchoolAccount().schoolId.trim()
        val userId = sessionStore.getLoggedUserIdForSchool(schoolId)
            ?: return AuthActionResult(false, appContext.getString(R.string.auth_msg_relogin_required))
        val user = userDao.findById(userId)
            ?: return AuthActionResult(false, appContext.getString(R.string.auth_msg_relogin_required))

        // The current password is checked locally before any remote call, so a wrong password
        // fails even when the server is unreachable.
        if (!isPasswordMatch(user.password, normalizedCurrentPassword)) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_wrong_password))
        }

        val remoteSchoolId = user.schoolId.trim()
        // When the user has no organization or the server is not configured, only the local row
        // changes. When the server is configured but gives no reply, the change fails and nothing
        // local is written.
        if (remoteSchoolId.isNotBlank() && userDirectoryClient.isConfigured()) {
            val remoteResult = userDirectoryClient.changePassword(
                schoolId = remoteSchoolId,
                username = user.username,
                currentPassword = normalizedCurrentPassword,
                newPassword = normalizedNewPassword
            ) ?: return AuthActionResult(false, appContext.getString(R.string.auth_msg_cannot_connect_user))
            if (!remoteResult.success) return remoteResult
        }

        // All columns are rewritten from the row, with only the password replaced.
        userDao.updateUserById(
            id = user.id,
            fullName = user.fullName,
            photoBase64 = user.photoBase64,
            password = normalizeStoredPassword(normalizedNewPassword),
            role = user.role,
            studentName = user.studentName,
            schoolKeyId = user.schoolKeyId,
            phoneNumber = user.phoneNumber,
            email = user.email,
            address = user.address,
            status = user.status,
            accessProfileRaw = user.accessProfileRaw
        )
        return AuthActionResult(true, appContext.getString(R.string.auth_msg_password_changed_success))
    }

    /**
     * Uses the same field rules as registration. It sends the profile to the server first when the
     * user has an organization and the server is configured, then writes the same values locally.
     */
    suspend fun updateCurrentUserProfile(
        fullName: String,
        phoneNumber: String,
        email: String,
        address: String,
        photoBase64: String
    ): AuthActionResult {
        val normalizedFullName = fullName.trim()
        val normalizedPhoneNumber = phoneNumber.trim()
        val normalizedEmail = email.trim()
        val normalizedAddress = address.trim()
        val normalizedPhotoBase64 = normalizePhotoBase64(photoBase64)

        if (normalizedFullName.isBlank()) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_full_name_required))
        }
        if (normalizedPhoneNumber.isBlank()) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_phone_required))
        }
        if (normalizedEmail.isBlank() || !normalizedEmail.contains("@")) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_email_invalid))
        }
        if (normalizedAddress.isBlank()) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_address_required))
        }
        // A photo that normalizes to an empty string has length 0, passes this check, and is
        // written as the new photo.
        if (normalizedPhotoBase64.length > MAX_PHOTO_BASE64_LENGTH) {
            return AuthActionResult(false, appContext.getString(R.string.auth_msg_photo_too_large))
        }

        val schoolId = organizationAccountStore.getSchoolAccount().schoolId.trim()
        val userId = sessionStore.getLoggedUserIdForSchool(schoolId)
            ?: return AuthActionResult(false, appContext.getString(R.string.auth_msg_relogin_required))
        val user = userDao.findById(userId)
            ?: return AuthActionResult(false, appContext.getString(R.string.auth_msg_relogin_required))

        val remoteSchoolId = user.schoolId.trim()
        if (remoteSchoolId.isNotBlank() && userDirectoryClient.isConfigured()) {
            val remoteResult = userDirectoryClient.updateUserProfile(
                schoolId = remoteSchoolId,
                username = user.username,
                fullName = normalizedFullName,
                phoneNumber = normalizedPhoneNumber,
                email = normalizedEmail,
                address = normalizedAddress,
                photoBase64 = normalizedPhotoBase64
            ) ?: return AuthActionResult(false, appContext.getString(R.string.auth_msg_cannot_connect_user))
            // A remote rejection or no reply stops before the local write, so the device never
            // shows a profile the server refused.
            if (!remoteResult.success) return remoteResult
        }

        // The password is passed through normalizeStoredPassword again even though it is not being
        // changed, because updateUserById rewrites every column.
        userDao.updateUserById(
            id = user.id,
            fullName = normalizedFullName,
            photoBase64 = normalizedPhotoBase64,
            password = normalizeStoredPassword(user.password),
            role = user.role,
            studentName = user.studentName,
            schoolKeyId = user.schoolKeyId,
            phoneNumber = normalizedPhoneNumber,
            email = normalizedEmail,
            address = normalizedAddress,
            status = user.status,
            accessProfileRaw = user.accessProfileRaw
        )
        return AuthActionResult(true, appContext.getString(R.string.auth_msg_profile_updated_success))
    }

    /**
     * Returns null when a sync is not possible (no active organization or no configured server),
     * so callers can tell "not attempted" from a result. Otherwise it mirrors the server's user
     * list into the local table: it inserts new users, updates changed ones, deletes missing ones,
     * then re-checks the current session.
     */
    suspend fun syncUsersFromServerIfNeeded(): AuthActionResult? {
        val organizationAccount = organizationAccountStore.getSchoolAccount()
        val schoolId = organizationAccount.schoolId.trim()
        if (schoolId.isBlank()) return null
        if (!userDirectoryClient.isConfigured()) return null

        // No reply becomes "cannot connect". A server failure is re-wrapped with its message and
        // leaves the local table untouched.
        val remoteResult = userDirectoryClient.listUsers(schoolId)
            ?: return AuthActionResult(false, appContext.getString(R.string.auth_msg_cannot_connect_user))

        if (!remoteResult.success) {
            return AuthActionResult(false, remoteResult.message)
        }

        // Each record is normalized the same way as upsertLocalUserFromRemote. A blank
        // organization falls back to the active one. Users with a blank username or from another
        // organization are dropped. distinctBy keeps the first record per lowercased name, so
        // "Admin" followed by " admin" keeps only the first.
        val remoteUsers = remoteResult.users
            .map { remote ->
                remote.copy(
                    schoolId = remote.schoolId.trim().ifBlank { schoolId },
                    schoolKeyId = remote.schoolKeyId.trim(),
                    fullName = remote.fullName.trim(),
                    username = remote.username.trim().lowercase(),
                    photoBase64 = normalizePhotoBase64(remote.photoBase64),
                    password = normalizeStoredPassword(remote.password),
                    role = remote.role.trim().uppercase(),
                    studentName = remote.studentName?.trim(),
                    phoneNumber = remote.phoneNumber.trim(),
                    email = remote.email.trim(),
                    address = remote.address.trim(),
                    status = remote.status.trim().uppercase().ifBlank { "ACTIVE" },
                    accessProfileRaw = remote.accessProfileRaw.trim()
                )
            }
            .filter { it.username.isNotBlank() }
            .filter { it.schoolId.equals(schoolId, true) }
            .distinctBy { it.username }

        val localUsers = userDao.listBySchoolId(schoolId)
        // Keyed by lowercased username so rows stored with different case still match the
        // lowercased remote names.
        val localByUsername = localUsers.associateBy { it.username.lowercase() }

        var changed = false
        var skippedWithoutPassword = 0

        remoteUsers.forEach { remote ->
            val normalizedRole = AppUserRole.fromRaw(remote.role).name
            val normalizedStudentName = remote.studentName
                ?.takeIf { AppUserRole.fromRaw(normalizedRole).requiresStudentName && it.isNotBlank() }

            when (val localUser = localByUsername[remote.username]) {
                null -> {
                    // A new user without a password is not inserted, only counted. Such a user is
                    // still found at login through the remote path, because no local row exists.
                    if (remote.password.isBlank()) {
                        skippedWithoutPassword += 1
                        return@forEach
                    }
                    userDao.insert(
                        AppUserEntity(
                            schoolId = schoolId,
                            schoolKeyId = remote.schoolKeyId,
                            fullName = remote.fullName.ifBlank { remote.username },
                            username = remote.username,
                            photoBase64 = remote.photoBase64,
                            password = remote.password,
                            role = normalizedRole,
                            studentName = normalizedStudentName,
                            phoneNumber = remote.phoneNumber,
                            email = remote.email,
                            address = remote.address,
                            status = remote.status,
                            accessProfileRaw = remote.accessProfileRaw,
                            createdAt = System.currentTimeMillis()
                        )
                    )
                    changed = true
                }

                else -> {
                    // A blank remote password or photo keeps the local value, so a list sent
                    // without passwords or photos does not wipe them. All other compared fields
                    // take the remote value when they differ.
                    val localPassword = normalizeStoredPassword(localUser.password)
                    val incomingPassword = remote.password.ifBlank { localPassword }
                    val incomingPhoto = remote.photoBase64.ifBlank { localUser.photoBase64 }

                    val isDifferent = localUser.fullName != remote.fullName ||
                        localUser.photoBase64 != incomingPhoto ||
                        localPassword != incomingPassword ||
                        localUser.role != normalizedRole ||
                        localUser.studentName != normalizedStudentName ||
                        localUser.schoolKeyId != remote.schoolKeyId ||
                        localUser.phoneNumber != remote.phoneNumber ||
                        localUser.email != remote.email ||
                        localUser.address != remote.address ||
                        localUser.status != remote.status ||
                        localUser.accessProfileRaw != remote.accessProfileRaw

                    // Only rows with a real difference are written, so an unchanged list reports
                    // "up to date".
                    if (isDifferent) {
                        userDao.updateUserById(
                            id = localUser.id,
                            fullName = remote.fullName.ifBlank { localUser.fullName },
                            photoBase64 = incomingPhoto,
                            password = incomingPassword,
                            role = normalizedRole,
                            studentName = normalizedStudentName,
                            schoolKeyId = remote.schoolKeyId,
                            phoneNumber = remote.phoneNumber,
                            email = remote.email,
                            address = remote.address,
                            status = remote.status,
                            accessProfileRaw = remote.accessProfileRaw.ifBlank { localUser.accessProfileRaw }
                        )
                        changed = true
                    }
                }
            }
        }

        // Pengguna lokal yang tidak ada lagi di server dihapus.
        val remoteUsernames = remoteUsers.map { it.username }
        // Local rows of this organization whose username is not in the filtered remote list are
        // deleted. For example, local a, b, c against remote a, c removes b. An empty filtered
        // list removes every row of this organization.
        val deletedCount = if (remoteUsernames.isNotEmpty()) {
            userDao.deleteBySchoolIdExceptUsernames(schoolId, remoteUsernames)
        } else {
            userDao.deleteBySchoolId(schoolId)
        }
        if (deletedCount > 0) {
            changed = true
        }

        // The session survives only if the logged row belongs to another non-blank organization,
        // or belongs to this one with status ACTIVE or PENDING. A deleted row (null), a blank
        // organization or any other status clears it. For example, a user removed on the server is
        // deleted above, findById returns null, and the session is cleared.
        val loggedUserId = sessionStore.getLoggedUserIdForSchool(schoolId)
        if (loggedUserId != null) {
            val loggedUser = userDao.findById(loggedUserId)
            val keepActive = (loggedUser != null && loggedUser.schoolId.isNotBlank() && !loggedUser.schoolId.equals(schoolId, true)) ||
                loggedUser?.takeIf { it.schoolId.equals(schoolId, true) }?.status?.let { status ->
                    status.equals("ACTIVE", true) || status.equals("PENDING", true)
                } == true
            if (!keepActive) {
                sessionStore.clearLoggedUserForSchool(schoolId)
                changed = true
            }
        }

        // Priority order: the skipped-password message wins even when rows also changed. A sync
        // that updated rows and skipped 2 users reports the count of 2.
        val message = when {
            skippedWithoutPassword > 0 -> appContext.getString(R.string.auth_msg_sync_user_skipped_password, skippedWithoutPassword)
            changed -> appContext.getString(R.string.auth_msg_sync_user_success)
            else -> appContext.getString(R.string.auth_msg_sync_user_up_to_date)
        }
        return AuthActionResult(true, message)
    }

    /**
     * Used by login to turn a remote user record into a local row. It inserts when there is no
     * existing row and updates otherwise, then returns the row read back from the database, or an
     * in-memory copy of the written values if the read returns null.
     */
    private suspend fun upsertLocalUserFromRemote(
        existing: AppUserEntity?,
        fallbackSchoolId: String,
        remoteUser: UserDirectoryUserRecord
    ): AppUserEntity {
        // The remote organization id takes priority, and a blank one falls back to the id the
        // login resolved.
        val normalizedSchoolId = remoteUser.schoolId.trim().ifBlank { fallbackSchoolId.trim() }
        val normalizedRole = AppUserRole.fromRaw(remoteUser.role).name
        val normalizedStudentName = remoteUser.studentName
            ?.trim()
            ?.takeIf { AppUserRole.fromRaw(normalizedRole).requiresStudentName && it.isNotBlank() }
        val normalizedPhotoBase64 = normalizePhotoBase64(remoteUser.photoBase64)
        val normalizedPassword = normalizeStoredPassword(remoteUser.password)
        // A record with no status becomes ACTIVE, so a user imported without a status logs in
        // fully.
        val normalizedStatus = remoteUser.status.trim().uppercase().ifBlank { "ACTIVE" }
        val normalizedAccessProfileRaw = remoteUser.accessProfileRaw.trim()

        if (existing == null) {
            // The id returned by the insert is used both for the read-back and for the fallback
            // entity, so the session always gets the new row's id.
            val id = userDao.insert(
                AppUserEntity(
                    schoolId = normalizedSchoolId,
                    schoolKeyId = remoteUser.schoolKeyId.trim(),
                    fullName = remoteUser.fullName.trim().ifBlank { remoteUser.username.trim() },
                    username = remoteUser.username.trim().lowercase(),
                    photoBase64 = normalizedPhotoBase64,
                    password = normalizedPassword,
                    role = normalizedRole,
                    studentName = normalizedStudentName,
                    phoneNumber = remoteUser.phoneNumber.trim(),
                    email = remoteUser.email.trim(),
                    address = remoteUser.address.trim(),
                    status = normalizedStatus,
                    accessProfileRaw = normalizedAccessProfileRaw,
                    createdAt = System.currentTimeMillis()
                )
            )
            return userDao.findById(id) ?: AppUserEntity(
                id = id,
                schoolId = normalizedSchoolId,
                schoolKeyId = remoteUser.schoolKeyId.trim(),
                fullName = remoteUser.fullName.trim().ifBlank { remoteUser.username.trim() },
                username = remoteUser.username.trim().lowercase(),
                photoBase64 = normalizedPhotoBase64,
                password = normalizedPassword,
                role = normalizedRole,
                studentName = normalizedStudentName,
                phoneNumber = remoteUser.phoneNumber.trim(),
                email = remoteUser.email.trim(),
                address = remoteUser.address.trim(),
                status = normalizedStatus,
                accessProfileRaw = normalizedAccessProfileRaw,
                createdAt = System.currentTimeMillis()
            )
        }

        // In the update branch a blank remote name, photo, password or access profile keeps the
        // existing value. The key id, phone, email, address, role, status and student name always
        // take the remote value, even when blank: a remote phone of "" clears the local phone.
        val nextFullName = remoteUser.fullName.trim().ifBlank { existing.fullName }
        val nextPhotoBase64 = normalizedPhotoBase64.ifBlank { existing.photoBase64 }
        val nextPassword = normalizedPassword.ifBlank { normalizeStoredPassword(existing.password) }
        val nextSchoolKeyId = remoteUser.schoolKeyId.trim()
        val nextPhone = remoteUser.phoneNumber.trim()
        val nextEmail = remoteUser.email.trim()
        val nextAddress = remoteUser.address.trim()
        val nextAccessProfileRaw = normalizedAccessProfileRaw.ifBlank { existing.accessProfileRaw }

        userDao.updateUserById(
            id = existing.id,
            fullName = nextFullName,
            photoBase64 = nextPhotoBase64,
            password = nextPassword,
            role = normalizedRole,
            studentName = normalizedStudentName,
            schoolKeyId = nextSchoolKeyId,
            phoneNumber = nextPhone,
            email = nextEmail,
            address = nextAddress,
            status = normalizedStatus,
            accessProfileRaw = nextAccessProfileRaw
        )
        // Reading back returns the stored row, so login continues with exactly what is in the
        // database.
        return userDao.findById(existing.id) ?: existing.copy(
            schoolId = normalizedSchoolId,
            schoolKeyId = nextSchoolKeyId,
            fullName = nextFullName,
            photoBase64 = nextPhotoBase64,
            password = nextPassword,
            role = normalizedRole,
            studentName = normalizedStudentName,
            phoneNumber = nextPhone,
            email = nextEmail,
            address = nextAddress,
            status = normalizedStatus,
            accessProfileRaw = nextAccessProfileRaw
        )
    }

    /**
     * Both constants are used only inside this class. Renaming the database file makes Room open a
     * new, empty database instead of the existing one.
     */
    companion object {
        private const val AUTH_DATABASE_NAME = "auth.db"
        // Base64 kira-kira +-33% dari ukuran byte. 200k karakter setara sekitar 150KB payload.
        private const val MAX_PHOTO_BASE64_LENGTH = 200_000
    }
}
