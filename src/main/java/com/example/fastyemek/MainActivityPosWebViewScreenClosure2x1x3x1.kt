package com.example.fastyemek

import android.webkit.WebView
import androidx.compose.runtime.MutableState

internal class MainActivityPosWebViewScreenClosure2x1x3x1(
    private val webViewState: MutableState<WebView?>
) : (WebView) -> Unit {
    override fun invoke(wv: WebView) {
        setPosWebView(webViewState, wv)
    }
}
