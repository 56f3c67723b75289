/*
 * Builds a WebView with JavaScript and DOM storage on and starts loading the given URL; it has the
 * (Context) -> WebView shape.
 */
package com.quarario.app.ui

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient

internal class HomeSocialWebViewFactory(
    private val normalizedUrl: String
) : (Context) -> WebView {
    override fun invoke(context: Context): WebView {
        return WebView(context).apply {
            val normalized = normalizedUrl
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // A plain WebViewClient keeps link navigation inside this view.
            webViewClient = WebViewClient()
            loadUrl(normalized)
        }
    }
}
