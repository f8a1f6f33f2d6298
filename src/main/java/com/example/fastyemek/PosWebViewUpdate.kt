/*
 * Runs on WebView updates and stores the current instance again in the shared WebView state.
 */
package com.example.fastyemek

import android.webkit.WebView
import androidx.compose.runtime.MutableState

internal class PosWebViewUpdate(
    private val webViewState: MutableState<WebView?>
) : (WebView) -> Unit {
    override fun invoke(wv: WebView) {
        setPosWebView(webViewState, wv)
    }
}
