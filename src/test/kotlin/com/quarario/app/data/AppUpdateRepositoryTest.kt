package com.quarario.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.quarario.stub.StubBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        val update = AppUpdateRepository(context).getAvailableUpdate(currentVersionCode = 5, forceRefresh = true)!!
        assertEquals(6, update.latestVersionCode)
        assertEquals("https://updates.example/downloads/app-release-6.apk", update.apkUrl)
        assertFalse(update.isMandatoryFor(5))
    }
}
