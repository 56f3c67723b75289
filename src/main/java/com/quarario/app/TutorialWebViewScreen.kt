/*
 * Shows a generated HTML home page in an Android WebView inside a Compose Scaffold, with back,
 * home and refresh actions in the top bar. AndroidView's factory creates the WebView once and
 * stores it in Compose state, so the buttons and the back handler can reach it. A main-frame load
 * error from the WebViewClient sets loadFailed, which lays a retry panel over the page, and each
 * action clears that flag before it loads again.
 */
package com.quarario.app

import android.text.Html
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView

/**
 * The guide in a WebView. Its home page holds the guide's title and description; back first steps
 * back through the pages opened from it, then leaves the screen through onBack.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TutorialWebViewScreen(onBack: () -> Unit) {
    val title = stringResource(R.string.tutorial_title)
    val description = stringResource(R.string.tutorial_home_description)
    // Keyed on both strings, so the page is rebuilt when they change, for example after a locale
    // change; escapeHtml keeps characters such as < or & in the text from being read as markup.
    val homePage = remember(title, description) {
        "<html><body><h2>${Html.escapeHtml(title)}</h2><p>${Html.escapeHtml(description)}</p></body></html>"
    }
    // Null until AndroidView's factory has run; until then the home and refresh actions do nothing
    // and goBack calls onBack.
    var webView by remember { mutableStateOf<WebView?>(null) }
    var loadFailed by remember { mutableStateOf(false) }
    val loadHome = { view: WebView? -> view?.loadDataWithBaseURL(null, homePage, "text/html", "utf-8", null) }
    val goBack = {
        val view = webView
        if (view != null && view.canGoBack()) view.goBack() else onBack()
    }
    // The system back gesture and the toolbar arrow share goBack, so both step through the
    // WebView's history before leaving.
    BackHandler(onBack = goBack)
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = goBack) {
                        Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = stringResource(R.string.tutorial_back))
                    }
                },
                actions = {
                    IconButton(onClick = { loadFailed = false; loadHome(webView) }) {
                        Icon(Icons.Rounded.Home, contentDescription = stringResource(R.string.tutorial_home_button))
                    }
                    IconButton(onClick = { loadFailed = false; webView?.reload() }) {
                        Icon(Icons.Rounded.Refresh, contentDescription = stringResource(R.string.tutorial_refresh))
                    }
                }
            )
        }
    ) { contentPadding ->
        Box(modifier = Modifier.padding(contentPadding).fillMaxSize()) {
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        webViewClient = object : WebViewClient() {
                            // Only a failed page counts; a failed image or script inside it does not.
                            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                                // Writing Compose state here triggers a recomposition that shows
                                // the error panel.
                                if (request.isForMainFrame) loadFailed = true
                            }
                        }
                        // The factory runs once per AndroidView, so recompositions do not reload
                        // the home page.
                        loadHome(this)
                        webView = this
                    }
                },
                modifier = Modifier.fillMaxSize()
            )
            // Declared after the AndroidView in the same Box, so the panel is drawn on top of the
            // page.
            if (loadFailed) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    Text(stringResource(R.string.tutorial_load_error))
                    // reload repeats the WebView's current load, whether that is the home page or
                    // a linked page that failed.
                    Button(onClick = { loadFailed = false; webView?.reload() }) {
                        Text(stringResource(R.string.tutorial_retry))
                    }
                }
            }
        }
    }
}
