/*
 * Forwards the page's JavaScript console messages to Logcat, tagged with level, source and line.
 */
package com.example.fastyemek

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

class PosWebViewConsoleClient internal constructor() : WebChromeClient() {
    override fun onConsoleMessage(msg: ConsoleMessage?): Boolean {
        msg?.let {
            Log.d("WebView-Console", "[${it.messageLevel()}] ${it.sourceId()}:${it.lineNumber()} - ${it.message()}")
        }
        // Returning true marks every message as handled, null ones included.
        return true
    }
}
