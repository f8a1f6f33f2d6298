/*
 * Retries the POS page: clears the error, raises the loading flag and reloads the stored WebView.
 */
package com.example.fastyemek

import android.webkit.WebView
import androidx.compose.runtime.MutableState

internal class PosRetryClick(
    private val errorState: MutableState<String?>,
    private val isLoadingState: MutableState<Boolean>,
    private val webViewState: MutableState<WebView?>
) : () -> Unit {
    override fun invoke() {
        setPosErrorMessage(errorState, null)
        setPosLoading(isLoadingState, true)
        // With no WebView stored yet, the ?. skips the reload, and the loading flag stays set.
        getPosWebView(webViewState)?.reload()
    }
}
