/*
 * Robolectric tests that drive the login screen through Screen against the POS backend stub, then
 * check what lands in the app's shared preferences. They cover a successful login, a rejected
 * password submitted with the Done key, a form prefilled from remembered staff, and a scripted
 * local server returning each kind of error answer.
 */
package com.example.fastyemek

import com.sun.net.httpserver.HttpServer
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket

class LoginTest : StandInTest() {
    @Test
    fun loginOpensPosAndRemembersStaff() {
        val screen = Screen()
        screen.type("ayse@fastyemek.test", "gizli123", "Kadıköy Şubesi")
        screen.click("Giriş Yap")
        // The logout label belongs to the POS screen, so seeing it means the login finished.
        screen.waitUntil { "Çıkış Yap" in screen.text() }

        // The stored token goes into the query unencoded; the stub issues random UUIDs, which need
        // no escaping, and answers 200 only for a token it issued.
        val posPage = Request.Builder().url("${backend.url}/pos?token=${prefs.getString("token", null)}").build()
        assertEquals(200, OkHttpClient().newCall(posPage).execute().use { it.code })
        assertEquals("ayse@fastyemek.test", prefs.getString("last_email", null))
        assertEquals("Kadıköy Şubesi", prefs.getString("last_tenant", null))
        assertEquals("Ayşe Yılmaz", prefs.getString("last_staff_name", null))
    }

    @Test
    fun wrongPasswordShowsBackendMessage() {
        val screen = Screen()
        screen.type("ayse@fastyemek.test", "yanlis", "Kadıköy Şubesi")
        // The Done key on the password field is the second submit path, next to the button.
        screen.pressDone()
        screen.waitUntil { "E-posta veya şifre hatalı" in screen.text() }

        assertNull(prefs.getString("token", null))
        assertTrue("Giriş Yap" in screen.text())
    }

    @Test
    fun loginScreenStartsWithRememberedStaff() {
        prefs.edit().putString("last_email", "ayse@fastyemek.test").putString("last_tenant", "Kadıköy Şubesi")
            .putString("last_staff_name", "Ayşe Yılmaz").commit()
        val screen = Screen()

        assertEquals(listOf("ayse@fastyemek.test", "", "Kadıköy Şubesi"), screen.fieldTexts())
        assertTrue("Ayşe Yılmaz" in screen.text())
    }

    @Test
    fun loginStaffHandlesEachKindOfAnswer() {
        var answer = ""
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Each request gets the current answer, split at its first space: "403 {...}" yields
        // status 403 and the JSON text as body.
        server.createContext("/") { ex ->
            val (code, body) = answer.split(" ", limit = 2)
            val bytes = body.toByteArray()
            // The content length is the UTF-8 byte count, which exceeds the character count for
            // Turkish letters such as ı.
            ex.sendResponseHeaders(code.toInt(), bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        val screen = Screen()
        screen.type("ayse@fastyemek.test", "gizli123", "Kadıköy Şubesi")
        // The property is set before every click, so the test expects the app to read the backend
        // address per request.
        fun submit(codeAndBody: String, shown: String, port: Int = server.address.port) {
            System.setProperty("fastyemek.backend", "http://127.0.0.1:$port")
            answer = codeAndBody
            screen.click("Giriş Yap")
            screen.waitUntil { shown in screen.text() }
        }

        submit("""403 {"error":"Hesap askıya alındı"}""", "Hesap askıya alındı")
        submit("502 <html>Bad Gateway</html>", "Giriş başarısız: 502")
        submit("""200 {"data":{"user":{"name":"Ayşe"}}}""", "Geçersiz cevap: token bulunamadı")
        submit("200 <html>bakımda</html>", "JSON parse hatası")
        // Binding and at once closing a socket leaves a loopback port with no listener, so the
        // connection is refused before the scripted handler is reached.
        submit("", "Ağ hatası: ", ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort })
        submit("""200 {"data":{"token":"t-1","staff_name":"Mehmet Kaya"}}""", "Çıkış Yap")
        server.stop(0)

        assertEquals("t-1", prefs.getString("token", null))
        assertEquals("Mehmet Kaya", prefs.getString("last_staff_name", null))
    }
}
