/*
 * Hosts the tutorial screen in an edge-to-edge activity with the theme's dark mode turned off. The
 * screen's back callback finishes the activity, closing the tutorial.
 */
package com.quarario.app

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import com.quarario.app.ui.theme.CybertrenTheme

class TutorialWebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            CybertrenTheme(darkTheme = false) {
                TutorialWebViewScreen(onBack = ::finish)
            }
        }
    }
}
