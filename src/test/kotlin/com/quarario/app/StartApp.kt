package com.quarario.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.quarario.app.ui.launchMainActivity
import com.quarario.app.ui.newOrganization
import com.quarario.app.ui.signIn
import com.quarario.stub.StubBackend
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README, "Start the app"): MainActivity under Robolectric with the stand-in
 * running. It prints the text on the screen and saves it as target/start-screen.png. With
 * -Dstart.action=staff or prayer the intent carries MainActivity's attendance action, and with that
 * (or -Dstart.signedIn=true) a new organisation's super user is signed in first. The class name
 * keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val composeRule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun start() {
        val action = when (val option = System.getProperty("start.action").orEmpty()) {
            "" -> null
            "staff" -> MainActivity.ACTION_OPEN_STAFF_ATTENDANCE
            "prayer" -> MainActivity.ACTION_OPEN_PRAYER_ATTENDANCE
            else -> error("start.action is staff or prayer, not $option")
        }
        StubBackend.ensureStarted()
        // Robolectric creates no manifest providers by itself; asking for androidx.startup's one
        // runs the app's own start-up (WorkManager, lifecycle) as on a device.
        context.contentResolver.acquireContentProviderClient("com.quarario.app.androidx-startup")?.close()
        if (action != null || System.getProperty("start.signedIn") == "true") {
            newOrganization(context)
            signIn(context, "admin1", "admin123")
        }
        launchMainActivity(context, action).use {
            // The first screen is there once it shows text, and the update check that MainActivity
            // starts has answered once its dialog opens (the stand-in offers a newer version).
            waitUntil { composeRule.onAllNodes(isRoot()).fetchSemanticsNodes().size > 1 }
            if (action != null) {
                val title = context.getString(if (action == MainActivity.ACTION_OPEN_STAFF_ATTENDANCE) R.string.staff_attendance_title else R.string.prayer_attendance_title)
                waitUntil { composeRule.onAllNodesWithText(title).fetchSemanticsNodes().isNotEmpty() }
            }
            val roots = composeRule.onAllNodes(isRoot(), useUnmergedTree = true)
            val nodes = roots.fetchSemanticsNodes()
            nodes.forEachIndexed { index, root ->
                println(if (index == 0) "== Screen" else "== Dialog")
                printTexts(root, "")
            }
            val file = File("target/start-screen.png")
            file.outputStream().use { screenshot(windowViews().map(::draw)).compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== Screenshot: ${file.absolutePath}")
        }
    }

    private fun waitUntil(condition: () -> Boolean) =
        composeRule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /** The node's own text, editable text and description, then its children's, depth first. */
    private fun printTexts(node: SemanticsNode, indent: String) {
        val config = node.config
        val own = listOfNotNull(
            config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(),
            config.getOrNull(SemanticsProperties.Text)?.joinToString(),
            config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() }
        )
        own.forEach { println("$indent$it") }
        node.children.forEach { printTexts(it, if (own.isEmpty()) indent else "$indent  ") }
    }

    /** The views of the app's windows, the activity's first and then its dialogs', in the order they opened. */
    @Suppress("UNCHECKED_CAST")
    private fun windowViews(): List<View> {
        val windowManager = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val views = windowManager.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(windowManager) as List<View>
        return views.filter { it.isShown && it.width > 0 && it.height > 0 }
    }

    private fun draw(view: View): Bitmap =
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    /** The screen with each dialog centred over it on a dimmed backdrop, as a device shows them. */
    private fun screenshot(windows: List<Bitmap>): Bitmap {
        val screen = windows.first().copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(screen)
        windows.drop(1).forEach { dialog ->
            canvas.drawColor(Color.argb(128, 0, 0, 0))
            canvas.drawBitmap(dialog, (screen.width - dialog.width) / 2f, (screen.height - dialog.height) / 2f, null)
        }
        return screen
    }
}
