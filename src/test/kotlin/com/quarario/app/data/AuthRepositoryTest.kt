/*
 * Runs AuthRepository against the backend that StubBackend starts. Each test gets a fresh
 * organisation holding super user admin1 and user siti. Besides driving the repository, tests post
 * raw JSON actions to the same endpoint as another device would, then check that server and local
 * state agree. This covers login, logout, password resets, profile, role and status changes,
 * deletion and user-list sync.
 */
package com.quarario.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.quarario.app.R
import com.quarario.stub.StubBackend
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Built lazily, so its first use falls inside the setup, after the backend has started and the
     * new organisation is active.
     */
    private val repo by lazy { AuthRepository(context) }
    private lateinit var org: String

    @Before
    fun newOrganizationWithSuperUser() = runBlocking {
        StubBackend.ensureStarted()
        // The fixture gives each test a random organisation id, so the same usernames can be
        // registered again in every test.
        org = activeNewOrganization(context).schoolId
        // check throws if a registration fails, which stops the setup before any test body runs.
        check(repo.registerOrganizationSuperUser("Admin Satu", "admin1", "admin123", org, "kunci-1", "0811", "admin@sekolah.id", "Jl. Merdeka 1").success)
        check(repo.register("Siti", "siti", "siti123", org, "kunci-1", "", "0812", "siti@sekolah.id", "Jl. Mawar 2").success)
    }

    /**
     * Reads the first emitted user list of the organisation and picks an exact username match, or
     * null when there is none; the deletion checks rely on that null.
     */
    private suspend fun user(username: String) = repo.observeUsersByOrganizationId(org).first().firstOrNull { it.username == username }

    @Test
    fun registeredUserStartsPendingLogsInAndOut() = runBlocking {
        // A self-registered user starts PENDING with role PENGUNJUNG.
        assertEquals(listOf("PENDING", "PENGUNJUNG"), user("siti")!!.run { listOf(status, role.name) })
        assertEquals(context.getString(R.string.auth_msg_wrong_password), repo.login("siti", "salah123").message)
        // A PENDING user can still log in and becomes the current user.
        assertEquals(context.getString(R.string.auth_msg_login_success_pending_home_only), repo.login("siti", "siti123").message)
        assertEquals("siti", repo.observeCurrentUser().first()!!.username)
        repo.logout()
        assertNull(repo.observeCurrentUser().first())

        assertTrue(repo.login("siti", "siti123").success)
        // The token is read before logging out of all devices, so the raw request below can try it
        // afterward.
        val token = AuthSessionStore(context).getAuthTokenForSchool(org)
        assertTrue(repo.logoutAllDevices().success)
        assertNull(repo.observeCurrentUser().first())
        // The server revoked the token as well.
        assertFalse(post(JSONObject().put("action", "getUserSettings").put("schoolId", org).put("authToken", token)).getBoolean("success"))
    }

    @Test
    fun passwordResetByTokenBySuperUserAndOwnChange() = runBlocking {
        val requested = repo.requestPasswordResetToken(org, "siti", "siti@sekolah.id")
        assertTrue(requested.message, requested.success)
        assertFalse(repo.resetPasswordWithToken(org, "siti", "salah", "baru123").success)
        // The token is cut from the success message, between "Token: " and the next space.
        assertTrue(repo.resetPasswordWithToken(org, "siti", requested.message.substringAfter("Token: ").substringBefore(" "), "baru123").success)
        assertTrue(repo.login("siti", "baru123").success)

        assertTrue(repo.login("admin1", "admin123").success)
        val issued = repo.issuePasswordResetTokenBySuperUser(org, "siti", "admin1")
        assertTrue(issued.message, issued.success)
        // The super user's message ends with the token, after its last ": ".
        assertTrue(repo.resetPasswordWithToken(org, "siti", issued.message.substringAfterLast(": "), "lagi123").success)

        assertTrue(repo.login("siti", "lagi123").success)
        assertTrue(repo.changeCurrentUserPassword("lagi123", "akhir123", "akhir123").success)
        // Logging in straight at the server with the new password shows the change reached it.
        assertTrue(post(JSONObject().put("action", "loginUser").put("schoolId", org).put("username", "siti").put("password", "akhir123")).getBoolean("success"))
        // Changed again on another device: the server refuses the old password, and so does this one.
        post(JSONObject().put("action", "changePassword").put("schoolId", org).put("username", "siti").put("currentPassword", "akhir123").put("newPassword", "lain123"))
        assertEquals(context.getString(R.string.auth_msg_wrong_password), repo.login("siti", "akhir123").message)
    }

    @Test
    fun profileRoleStatusAccessAndDeletion() = runBlocking {
        assertTrue(repo.login("siti", "siti123").success)
        assertTrue(repo.updateCurrentUserProfile("Siti Aminah", "0813", "siti@sekolah.id", "Jl. Melati 3", "").success)
        assertEquals("Siti Aminah", repo.observeCurrentUser().first()!!.fullName)

        assertTrue(repo.login("admin1", "admin123").success)
        val guru = UserAccessProfile.defaultForRole(AppUserRole.GURU)
        // The status " active " is stored as ACTIVE, trimmed and uppercased.
        assertTrue(repo.updateUserAccessProfile(org, "siti", "admin1", AppUserRole.SUPER_USER, AppUserRole.GURU, " active ", guru).success)
        assertEquals(listOf("GURU", "ACTIVE"), user("siti")!!.run { listOf(role.name, status) })
        assertEquals(guru, user("siti")!!.accessProfile)

        // "Admin1" still counts as the requester admin1, so deleting oneself is refused even when
        // the case differs.
        val self = repo.deleteUser(org, "Admin1", "admin1", AppUserRole.SUPER_USER)
        assertEquals(context.getString(R.string.user_access_delete_self_blocked), self.message)
        assertTrue(repo.deleteUser(org, "siti", "admin1", AppUserRole.SUPER_USER).success)
        assertNull(user("siti"))
    }

    @Test
    fun mirrorsTheServersUserList() = runBlocking {
        // Another device registers a user straight at the server.
        post(JSONObject().put("action", "registerUser").put("schoolId", org).put("username", "budi").put("password", "budi123")
            .put("fullName", "Budi").put("role", "GURU").put("status", "ACTIVE"))
        assertTrue(repo.syncUsersFromServerIfNeeded()!!.success)
        // The user pulled from the server keeps a local password that is the SHA-256 of the plain
        // one.
        assertEquals(PasswordHasher.sha256("budi123"), repo.userDao.findBySchoolIdAndUsername(org, "budi")!!.password)
        assertTrue(repo.login("budi", "budi123").success)

        // The super user removes him elsewhere: the next sync drops his row and his session here.
        val token = post(JSONObject().put("action", "loginUser").put("schoolId", org).put("username", "admin1").put("password", "admin123")).getString("authToken")
        post(JSONObject().put("action", "deleteUser").put("schoolId", org).put("username", "budi").put("requestedByUsername", "admin1").put("authToken", token))
        assertEquals(context.getString(R.string.auth_msg_sync_user_success), repo.syncUsersFromServerIfNeeded()!!.message)
        assertNull(user("budi"))
        // budi was the current user after the login above, so dropping his row also ends the
        // session.
        assertNull(repo.observeCurrentUser().first())
    }

    /**
     * Sends one JSON action as a raw HTTPS POST to the fixture's endpoint, outside the repository.
     * It reads the whole answer as text, parses it, and disconnects once the answer is read.
     */
    private fun post(body: JSONObject): JSONObject {
        val connection = URL("https://sync.example/app/index.php").openConnection() as HttpsURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        return JSONObject(connection.inputStream.bufferedReader().use { it.readText() }).also { connection.disconnect() }
    }
}
