/*
 * Creates and configures the POS WebView from a Context. It stores the instance in shared state,
 * enables cookies, JavaScript and DOM storage, and attaches the console and page-event clients
 * before loading the URL.
 */
package com.example.fastyemek

import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.compose.runtime.MutableState

internal class PosWebViewFactory(
    private val url: String,
    private val webViewState: MutableState<WebView?>,
    private val isLoadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>
) : (Context) -> WebView {
    override fun invoke(context: Context): WebView =
        WebView(context).apply {
            // Stored first, so PosRetryClick can reach the instance as soon as it exists.
            setPosWebView(webViewState, this)
            CookieManager.getInstance().setAcceptCookie(true)
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                cacheMode = WebSettings.LOAD_DEFAULT
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                // Appends a marker to the default user agent rather than replacing it.
                userAgentString = userAgentString + " FastyemekStaffWebView"
            }
            webChromeClient = PosWebViewConsoleClient()
            webViewClient = PosWebViewClient(isLoadingState, errorState)
            // Loading starts last, after both clients are set, so the first page's start and
            // finish events reach PosWebViewClient.
            loadUrl(this@PosWebViewFactory.url)
        }
}
