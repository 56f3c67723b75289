/*
 * Checks that HomeContentStore keeps one HomeContent per school, and that an id spelled with a
 * different case or different separators reaches the entry saved under it: "School-A 1" is read
 * back as "school_a_1", and "sekolah-b" as "SEKOLAH-B".
 */
package com.quarario.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeContentStoreTest {
    @Test
    fun contentIsKeptPerSchool() = runBlocking {
        val store = HomeContentStore(ApplicationProvider.getApplicationContext<Context>())
        val breaks = """[{"id":"b1","username":"guru","breakStartTime":"10:00","breakEndTime":"10:30"}]"""
        store.saveHomeContent(
            "School-A 1",
            HomeContent(" Profil A ", "Libur Senin", "Artikel", "https://a.example", staffBreakSchedulesJson = breaks),
        )
        store.saveHomeContent("sekolah-b", HomeContent(announcement = "Rapat guru"))

        // The read is expected to give the first field trimmed from " Profil A ", "[]" in the
        // fifth field, which was not given when saving, and the break JSON unchanged.
        assertEquals(
            HomeContent("Profil A", "Libur Senin", "Artikel", "https://a.example", "[]", breaks),
            store.observeHomeContent("school_a_1").first(),
        )
        assertEquals(HomeContent(announcement = "Rapat guru"), store.observeHomeContent("SEKOLAH-B").first())
    }
}
