/*
 * Pins R.string.app_name to a fixed integer id and checks that resolving that id through the
 * Robolectric application context returns the app's display name, so a renumbered resource makes
 * this test fail.
 */
package com.quarario.app

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun idPinnedByRJavaReadsStringsXmlText() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // 0x7f11001c is app_name's id in the first commit's R.java
        assertEquals(0x7f11001c, R.string.app_name)
        assertEquals("Keuangan & Presensi Sekolah", context.getString(0x7f11001c))
    }
}
