/*
 * Checks AppUpdateRepository against the update metadata that StubBackend serves over HTTPS,
 * passing forceRefresh so that each call fetches again. The second test rewrites that metadata
 * with a POST and restores the original in finally, so tests that run after it read the unchanged
 * document.
 */
package com.quarario.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.quarario.stub.StubBackend
import java.net.URL
import javax.net.ssl.HttpsURLConnection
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
class AppUpdateRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun startBackend() = StubBackend.ensureStarted()

    @Test
    fun fetchesTheNewerVersionOverHttps() = runBlocking {
        // Current version 5 against the served latest version 6 gives an update; it is optional
        // because the served minimum does not exceed 5.
        val update = AppUpdateRepository(context).getAvailableUpdate(currentVersionCode = 5, forceRefresh = true)!!
        assertEquals(6, update.latestVersionCode)
        assertEquals("https://updates.example/downloads/app-release-6.apk", update.apkUrl)
        assertFalse(update.isMandatoryFor(5))
    }

    @Test
    fun badMetadataGivesNoUpdateAndARaisedMinimumMakesItMandatory() = runBlocking {
        // Keeps the served document so it can be restored; each change below starts from a fresh
        // copy, so one change does not carry into the next.
        val good = JSONObject(metadata())
        try {
            // An APK location on a different host counts as bad metadata, and the repository
            // returns null rather than an update.
            metadata(JSONObject(good.toString()).put("apkUrl", "https://mirror.example/downloads/app-release-6.apk"))
            assertNull(AppUpdateRepository(context).getAvailableUpdate(currentVersionCode = 5, forceRefresh = true))

            // Raising the minimum to 6, above the current 5, makes the same update mandatory.
            metadata(JSONObject(good.toString()).put("minSupportedVersionCode", 6))
            val update = AppUpdateRepository(context).getAvailableUpdate(currentVersionCode = 5, forceRefresh = true)!!
            assertTrue(update.isMandatoryFor(5))
        } finally {
            metadata(good)
        }
    }

    /** Reads the stand-in's update metadata, or publishes [body] there first. */
    private fun metadata(body: JSONObject? = null): String {
        // Without a body this is a plain GET; with one, the body is POSTed first. In both cases
        // the response text is returned.
        val connection = URL("https://updates.example/downloads/android.json").openConnection() as HttpsURLConnection
        if (body != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        // The connection is closed only after the response has been read in full.
        return connection.inputStream.bufferedReader().use { it.readText() }.also { connection.disconnect() }
    }
}
