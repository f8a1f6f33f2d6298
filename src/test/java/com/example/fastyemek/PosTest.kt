/*
 * Robolectric tests for the POS screen. One logs in, opens a new activity and checks that the
 * stored session loads the encoded POS URL in a WebView with the expected settings. It then
 * fetches that URL from the stub. Another feeds page events straight to the WebView's client to
 * check the spinner, error messages and retry. The last checks that logout forgets only the token.
 */
package com.example.fastyemek

import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder

class PosTest : StandInTest() {
    @Test
    fun savedSessionOpensPosPage() {
        Screen().run {
            type("ayse@fastyemek.test", "gizli123", "Kadıköy Şubesi")
            click("Giriş Yap")
            waitUntil { "Çıkış Yap" in text() }
        }
        val token = prefs.getString("token", null)!!

        // The test relies on a fresh activity opening straight on the POS page once a token is
        // saved.
        val webView = Screen().views().filterIsInstance<WebView>().first()
        val url = shadowOf(webView).lastLoadedUrl
        assertEquals("${backend.url}/pos?token=${URLEncoder.encode(token, "UTF-8")}", url)
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)
        assertTrue(webView.settings.userAgentString.endsWith(" FastyemekStaffWebView"))
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
            assertEquals(200, it.code)
            assertTrue("Ayşe Yılmaz" in it.body!!.string())
        }
    }

    /**
     * Only isForMainFrame varies; the errors below differ in whether they should surface.
     */
    private fun request(mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(backend.url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun error(description: String) = object : WebResourceError() {
        override fun getErrorCode() = WebViewClient.ERROR_CONNECT
        override fun getDescription() = description
    }

    @Test
    fun pageLoadErrorsAndRetry() {
        prefs.edit().putString("token", "t-1").commit()
        val screen = Screen()
        val webView = screen.views().filterIsInstance<WebView>().first()
        // Robolectric's WebView loads nothing, so the test calls the client's callbacks itself to
        // simulate page events.
        val client = shadowOf(webView).webViewClient
        assertTrue(screen.showsProgress())
        client.onPageFinished(webView, backend.url)
        assertFalse(screen.showsProgress())

        client.onReceivedHttpError(webView, request(true), WebResourceResponse("text/html", "utf-8", 503, "Unavailable", emptyMap(), null))
        assertTrue("HTTP Hatası: 503" in screen.text())
        screen.click("Tekrar Dene")
        assertFalse("HTTP Hatası" in screen.text())
        assertTrue(screen.showsProgress())
        // Retry must clear the message, restore the spinner and call reload exactly once.
        assertEquals(1, shadowOf(webView).reloadInvocations)

        // A sub-frame failure is ignored; only main-frame errors replace the page.
        client.onReceivedError(webView, request(false), error("net::ERR_NAME_NOT_RESOLVED"))
        assertFalse("net::ERR_NAME_NOT_RESOLVED" in screen.text())
        client.onReceivedError(webView, request(true), error("net::ERR_CONNECTION_REFUSED"))
        assertTrue("net::ERR_CONNECTION_REFUSED" in screen.text())
        // Null handler and error: this passes only if the client's override accepts null
        // arguments.
        client.onReceivedSslError(webView, null, null)
        assertTrue("Güvenli bağlantı kurulamadı (SSL hatası)" in screen.text())
    }

    @Test
    fun logoutForgetsTokenButKeepsStaff() {
        prefs.edit().putString("token", "t-1").putString("last_email", "ayse@fastyemek.test")
            .putString("last_tenant", "Kadıköy Şubesi").putString("last_staff_name", "Ayşe Yılmaz").commit()
        val screen = Screen()
        screen.click("Çıkış Yap")

        assertNull(prefs.getString("token", null))
        assertEquals("Ayşe Yılmaz", prefs.getString("last_staff_name", null))
        // The password comes back empty while email and tenant stay remembered, in field order.
        assertEquals(listOf("ayse@fastyemek.test", "", "Kadıköy Şubesi"), screen.fieldTexts())
        assertTrue("Ayşe Yılmaz" in screen.text())
    }
}
