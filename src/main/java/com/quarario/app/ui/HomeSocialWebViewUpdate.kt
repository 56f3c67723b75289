/*
 * Reloads the WebView only when its current URL differs, so calls with an unchanged URL leave the
 * page alone.
 */
package com.quarario.app.ui

import android.webkit.WebView

internal class HomeSocialWebViewUpdate(
    private val normalizedUrl: String
) : (WebView) -> Unit {
    override fun invoke(webView: WebView) {
        if (webView.url != normalizedUrl) {
            webView.loadUrl(normalizedUrl)
        }
    }
}
