// Stand-in for the POS backend (https://pos-backend.example, which can't be had here): staff login and the POS page, on loopback.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class PosBackendStub(private vararg val accounts: Account) : AutoCloseable {
    data class Account(val email: String, val password: String, val name: String)

    private val issued = ConcurrentHashMap<String, Account>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url get() = "http://${server.address.address.hostAddress}:${server.address.port}"

    init {
        server.createContext("/api/staff/login") { login(it) }
        server.createContext("/pos") { pos(it) }
        server.start()
    }

    private fun login(ex: HttpExchange) {
        val body = JSONObject(ex.requestBody.readBytes().decodeToString())
        val empty = listOf("email", "password", "device_id", "device_name").firstOrNull { body.optString(it).isBlank() }
        if (empty != null) return ex.send(400, message("$empty alanı zorunludur"))
        val account = accounts.firstOrNull { it.email == body.getString("email") && it.password == body.getString("password") }
            ?: return ex.send(401, message("E-posta veya şifre hatalı"))
        val token = UUID.randomUUID().toString()
        issued[token] = account
        val user = JSONObject().put("name", account.name)
        ex.send(200, JSONObject().put("data", JSONObject().put("token", token).put("user", user)).toString())
    }

    private fun pos(ex: HttpExchange) {
        val token = ex.requestURI.rawQuery.orEmpty().split("&")
            .firstOrNull { it.startsWith("token=") }?.let { URLDecoder.decode(it.substring(6), "UTF-8") }
        val account = issued[token] ?: return ex.send(401, "<p>Oturum geçersiz</p>", "text/html")
        ex.send(200, "<h1>FastYemek POS</h1><p>${account.name}</p>", "text/html")
    }

    private fun message(text: String) = JSONObject().put("message", text).toString()

    private fun HttpExchange.send(code: Int, body: String, type: String = "application/json") {
        val bytes = body.toByteArray()
        responseHeaders.add("Content-Type", "$type; charset=utf-8")
        sendResponseHeaders(code, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)
}
