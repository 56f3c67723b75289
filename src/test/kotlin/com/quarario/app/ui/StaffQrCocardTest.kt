/*
 * Drives MainActivity under Robolectric through the staff tab's card export and QR scanning, then
 * checks the intents, files and repository records the app produces. Each test calls start first,
 * which creates a new organisation, registers Siti and makes her an active teacher, signs admin1
 * in, launches the activity, dismisses the not_now prompt and switches to the staff tab. open
 * reaches menu entries by scrolling the staff list, choose clicks inside dialogs, and nextStarted
 * consumes the next activity intent Robolectric recorded. Every launched scenario is collected in
 * scenarios and closed after each test.
 */
package com.quarario.app.ui

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.hardware.Camera
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.quarario.app.AppGraph
import com.quarario.app.MainActivity
import com.quarario.app.R
import com.quarario.app.data.AppUserRole
import com.quarario.app.data.UserAccessProfile
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.journeyapps.barcodescanner.CompoundBarcodeView
import com.quarario.app.data.TeacherAttendanceType
import com.quarario.stub.MediaStoreStandIn
import com.quarario.stub.ShadowImageFormatBitmapFactory
import com.quarario.stub.QrCameraStandIn
import com.quarario.stub.ShadowPdfDocument
import com.quarario.stub.ShadowPdfRenderer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StaffQrCocardTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()
    /**
     * The application context supplies string resources, the package manager and content resolver,
     * and is cast to Application for Robolectric's shadows.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Every activity from start is added here so closeActivities closes them all after each test,
     * including tests that fail midway.
     */
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()
    /**
     * Set by start to the id from newOrganization; the QR test writes it into each card as
     * "akunid", so scanned cards belong to the signed-in organisation.
     */
    private var organization = ""

    @After
    fun closeActivities() = scenarios.forEach { it.close() }

    private fun text(resId: Int) = context.getString(resId)

    /**
     * The note lambda passed to waitShowingScreen reads the latest toast's text each time it is
     * invoked.
     */
    private fun waitFor(condition: () -> Boolean) =
        composeRule.waitShowingScreen(note = { "toast: ${ShadowToast.getTextOfLatestToast()}\n" }, condition = condition)

    /** Clicks [text] on the staff screen's menu, scrolling its list to it. */
    private fun open(text: String) {
        // The condition is true once a clickable node with the text exists; otherwise it tries
        // scrolling the lazy list toward the text and returns false, so the wait polls again.
        // runCatching absorbs the throw when no scrollable node or matching item exists yet.
        waitFor {
            composeRule.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() ||
                run { runCatching { composeRule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }; false }
        }
        // onNode needs exactly one match, so two clickable nodes with the same text fail here.
        composeRule.onNode(hasText(text) and hasClickAction()).performClick()
    }

    /** Clicks the [index]th clickable [text] in the open dialog (the last when null). */
    private fun choose(text: String, index: Int? = null) {
        // Waits for at least one clickable match, since the dialog may not be composed yet right
        // after the previous click.
        waitFor { composeRule.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        val nodes = composeRule.onAllNodes(hasText(text) and hasClickAction())
        (if (index == null) nodes.onLast() else nodes[index]).apply { runCatching { performScrollTo() } }.performClick()
    }

    /** admin1 of a new organisation, with Siti as a teacher, signed in on the staff tab. */
    private fun start(): ActivityScenario<MainActivity> {
        organization = newOrganization(context)
        runBlocking {
            val auth = AppGraph.get(context).authRepository
            // Siti is registered into the new organisation before her profile can be changed
            // below.
            auth.register("Siti", "siti", "siti123", organization, "kunci-1", "", "0812", "siti@sekolah.id", "Jl. Mawar 2")
            signIn(context, "admin1", "admin123")
            // check throws when the profile update fails, stopping the test before any UI starts.
            check(auth.updateUserAccessProfile(organization, "siti", "admin1", AppUserRole.SUPER_USER, AppUserRole.GURU, "ACTIVE", UserAccessProfile.defaultForRole(AppUserRole.GURU)).success)
        }
        return launchMainActivity(context).also {
            scenarios += it
            // The not_now prompt shows once the activity is up; the one-second sleep and
            // waitForIdle let it settle before it is clicked.
            waitFor { composeRule.onAllNodesWithText(text(R.string.not_now)).fetchSemanticsNodes().isNotEmpty() }
            Thread.sleep(1_000)
            composeRule.waitForIdle()
            composeRule.onNodeWithText(text(R.string.not_now)).performClick()
            composeRule.bottomTab(text(R.string.tab_staff)).performClick()
        }
    }

    /** The next activity the app started (a viewer or a share chooser). */
    private fun nextStarted(): Intent {
        var started: Intent? = null
        // nextStartedActivity removes the intent it returns, so each nextStarted call consumes one
        // started activity.
        waitFor { started = shadowOf(context as Application).nextStartedActivity; started != null }
        return started!!
    }

    /**
     * Reads the whole content behind uri; the !! fails the test when the resolver returns no
     * stream.
     */
    private fun read(uri: Uri) = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }

    @Test
    @Config(shadows = [ShadowPdfDocument::class, ShadowPdfRenderer::class, ShadowImageFormatBitmapFactory::class])
    fun selectedStaffCardsExportAsAPdfHoldingTheirNamesAndAsPngsThatAreShared() {
        start()
        // Installed after start and before the export, so insertedUris holds only this test's
        // files, in insertion order.
        val mediaStore = MediaStoreStandIn.install()
        open(text(R.string.staff_quick_cocard))
        // Two clicks on the first select button; the PDF check below expects both Admin Satu and
        // Siti, so together they select both cards.
        choose(text(R.string.staff_cocard_select), 0)
        choose(text(R.string.staff_cocard_select), 0)
        choose(StaffCocardTemplate.BOLD.label)
        choose(text(R.string.staff_cocard_horizontal), 0)
        choose(text(R.string.common_export_pdf))
        choose(text(R.string.open))
        val opened = nextStarted()
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // ISO_8859_1 maps each byte to one character, so the plain-text names in the PDF can be
        // searched in the decoded string.
        val pdf = read(opened.data!!).toString(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("Admin Satu") && pdf.contains("Siti"))

        // The selection stays; the PNGs come one per staff member in the PNG orientation (vertical).
        open(text(R.string.staff_quick_cocard))
        choose(text(R.string.staff_cocard_vertical))
        choose(text(R.string.common_export_png))
        choose(text(R.string.share))
        // Share opens a chooser; its EXTRA_INTENT holds the actual send intent carrying the PNG
        // URIs.
        val shared = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val pngs = shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shared.action)
        // drop(1) skips the PDF from the first export, so the remaining inserted URIs must be
        // exactly the shared PNGs, in order.
        assertEquals(mediaStore.insertedUris.drop(1), pngs)
        // A PNG file starts with byte 0x89 followed by ASCII "PNG", so bytes 1 to 3 identify each
        // file as a PNG.
        assertTrue(pngs.all { read(it).copyOfRange(1, 4).toString(Charsets.US_ASCII) == "PNG" })
    }

    @Test
    fun aScannedStaffCardRecordsItsHoldersCheckInOnceAndTheCameraSwitches() {
        // A device with a back camera (id 0) and a front one (id 1); the scanner starts on the front.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        // Granted before start so the scanner can open the camera without a permission prompt.
        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA)
        start()
        open(text(R.string.staff_quick_scan_qr))
        var scanner: CompoundBarcodeView? = null
        // Polls until the scanner view has been created.
        waitFor { scanner = QrCameraStandIn.scanners().firstOrNull(); scanner != null }
        // Id 1 is the front camera registered above.
        assertEquals(1, scanner!!.barcodeView.cameraSettings.requestedCameraId)

        // A staff card's code, as the card export writes it; the same card held up twice counts once.
        fun card(username: String, name: String) =
            QRCodeWriter().encode(JSONObject().put("username", username).put("nama", name).put("akunid", organization).toString(), BarcodeFormat.QR_CODE, 240, 240)
        val sent = text(R.string.staff_qr_attendance_sent)
        assertTrue(QrCameraStandIn.show(scanner!!, card("siti", "Siti")))
        // The confirmation is the staff_qr_attendance_sent text, a space, then the scanned name.
        waitFor { composeRule.onAllNodesWithText("$sent Siti").fetchSemanticsNodes().isNotEmpty() }
        // The duplicate Siti card gets no wait; the record check below still expects one record
        // per user.
        QrCameraStandIn.show(scanner!!, card("siti", "Siti"))
        QrCameraStandIn.show(scanner!!, card("admin1", "Admin Satu"))
        waitFor { composeRule.onAllNodesWithText("$sent Admin Satu").fetchSemanticsNodes().isNotEmpty() }
        val records = runBlocking { AppGraph.get(context).financeRepository.observeTeacherAttendance("admin1", organization, true).first() }
        // Sorted so the assertion ignores the order in which records are emitted.
        assertEquals(listOf("admin1", "siti"), records.map { it.teacherUsername }.sorted())
        assertTrue(records.all { it.attendanceType == TeacherAttendanceType.CHECK_IN })

        choose(text(R.string.staff_qr_camera_back))
        // single() also fails when more than one scanner view exists after switching to the back
        // camera, id 0.
        waitFor { QrCameraStandIn.scanners().single().barcodeView.cameraSettings.requestedCameraId == 0 }
    }
}
