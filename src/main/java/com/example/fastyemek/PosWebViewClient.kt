/*
 * Maps a WebView's page events onto two shared Compose states: a loading flag and a nullable error
 * message. A page start sets loading and a finish clears it. Main-frame network, HTTP or SSL
 * failures store a message and also clear loading.
 */
package com.example.fastyemek

import android.graphics.Bitmap
import android.net.http.SslError
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

class PosWebViewClient internal constructor(
    private val isLoadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>
) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Log.d("PosWebView", "Page started: $url")
        setPosLoading(isLoadingState, true)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        Log.d("PosWebView", "Page finished: $url")
        setPosLoading(isLoadingState, false)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // Only main-frame failures set the error. Failures of subresources such as images or
        // scripts are logged nowhere here and leave the state untouched.
        if (request?.isForMainFrame == true) {
            val errorMsg = error?.description?.toString() ?: "Bilinmeyen hata"
            Log.e("PosWebView", "Main frame error: $errorMsg")
            setPosErrorMessage(errorState, errorMsg)
            setPosLoading(isLoadingState, false)
        }
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)
        if (request?.isForMainFrame == true) {
            // A missing response gives code 0, so the message reads "HTTP Hatası: 0".
            val statusCode = errorResponse?.statusCode ?: 0
            Log.e("PosWebView", "HTTP error: $statusCode")
            setPosErrorMessage(errorState, "HTTP Hatası: $statusCode")
            setPosLoading(isLoadingState, false)
        }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        Log.e("PosWebView", "SSL Error: $error")
        // cancel() stops the load instead of proceeding past the certificate problem. super is not
        // called, so this is the only handling.
        handler?.cancel()
        setPosErrorMessage(errorState, "Güvenli bağlantı kurulamadı (SSL hatası)")
        setPosLoading(isLoadingState, false)
    }

    /**
     * Returning false keeps every navigation inside this WebView rather than handing it to another
     * app.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return false
    }
}
