/*
 * Switches the screen between staff login and the POS view based on a single token state held in
 * Compose. At startup the token is read from private SharedPreferences: a non-blank value shows
 * PosWebViewScreen, and anything else shows LoginScreen. LoginScreen calls loginStaff, which POSTs
 * the credentials and device identifiers to the backend and turns the reply into a LoginResult. On
 * success the token and last-used details are saved and the state flips, while logout clears only
 * the token.
 */
package com.example.fastyemek

import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.example.fastyemek.ui.theme.FastYemekTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

// POS backend'in adresi: -Dfastyemek.backend=<url> uygulamayı başka bir sunucuya yönlendirir
internal val backendUrl: String
    get() = System.getProperty("fastyemek.backend", "https://pos-backend.example")

class MainActivity : ComponentActivity() {

    private lateinit var prefs: SharedPreferences
    // One client per activity instance, reused for every login call.
    private val httpClient = OkHttpClient()

    companion object {
        // Declared as a getter, so the backend property is read each time the URL is built rather
        // than once.
        private val LOGIN_URL get() = "$backendUrl/api/staff/login"
        private const val PREFS_NAME = "fastyemek_staff_prefs"
        private const val KEY_TOKEN = "token"
        private const val KEY_LAST_EMAIL = "last_email"
        private const val KEY_LAST_TENANT = "last_tenant"
        private const val KEY_LAST_STAFF_NAME = "last_staff_name"
        private const val TAG = "FastyemekStaff"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Debug modda WebView için remote debugging aç
        if (0 != (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        // MODE_PRIVATE limits the file to this app, and the same prefs object serves the logout
        // and login callbacks below.
        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        // Read only once here, because remember uses it just for the first composition; later
        // changes flow through the state, not prefs.
        val initialToken = prefs.getString(KEY_TOKEN, null)

        setContent {
            FastYemekTheme {
                // null = giriş yapılmamış → LoginScreen
                // dolu = token var → PosWebViewScreen
                var token by remember { mutableStateOf(initialToken) }

                // isNullOrBlank treats an empty saved string as logged out, which is why token!!
                // below cannot throw.
                if (!token.isNullOrBlank()) {
                    PosWebViewScreen(
                        token = token!!,
                        onLogout = {
                            // Sadece token'ı sil, kullanıcı günlüğünü bırak
                            prefs.edit().remove(KEY_TOKEN).apply()
                            token = null
                        }
                    )
                } else {
                    // Fields are prefilled from the last successful login, which logout leaves in
                    // place; a missing key becomes an empty string.
                    LoginScreen(
                        initialEmail = prefs.getString(KEY_LAST_EMAIL, "") ?: "",
                        initialTenant = prefs.getString(KEY_LAST_TENANT, "") ?: "",
                        initialStaffName = prefs.getString(KEY_LAST_STAFF_NAME, "") ?: "",
                        onLoginSubmit = { email, password ->
                            loginStaff(email, password)
                        },
                        onLoginSuccess = { newToken, staffName, email, tenant ->
                            prefs.edit()
                                .putString(KEY_TOKEN, newToken)
                                .putString(KEY_LAST_EMAIL, email)
                                .putString(KEY_LAST_TENANT, tenant)
                                .putString(KEY_LAST_STAFF_NAME, staffName)
                                .apply()
                            token = newToken
                        }
                    )
                }
            }
        }
    }

    // Login isteğini at
    private suspend fun loginStaff(email: String, password: String): LoginResult =
        withContext(Dispatchers.IO) {
            // ANDROID_ID can come back null, in which case the literal unknown is sent as
            // device_id.
            val deviceId = Settings.Secure.getString(
                contentResolver,
                Settings.Secure.ANDROID_ID
            ) ?: "unknown"
            val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}"

            // Building the body with JSONObject escapes the password and the other values as JSON
            // strings.
            val jsonBody = JSONObject().apply {
                put("email", email)
                put("password", password)
                put("device_id", deviceId)
                put("device_name", deviceName)
            }

            val mediaType = "application/json; charset=utf-8".toMediaType()
            val requestBody = jsonBody.toString().toRequestBody(mediaType)

            val request = Request.Builder()
                .url(LOGIN_URL)
                .post(requestBody)
                .build()

            try {
                // execute blocks, which is why the whole function runs on Dispatchers.IO; use
                // closes the response even on the early returns inside it.
                httpClient.newCall(request).execute().use { resp ->
                    val raw = resp.body?.string()
                    // Only the status code and the body length are logged, never the body itself.
                    Log.d(TAG, "Login code: ${resp.code}")
                    Log.d(TAG, "Login raw length: ${raw?.length}")

                    // For a non-2xx reply the API's own text wins. A 401 with body
                    // {"message":"Wrong password"} yields Error("Wrong password"), while a 500
                    // with an empty or non-JSON body yields the fallback text with 500 appended.
                    if (!resp.isSuccessful) {
                        val msg = raw?.let { safeMessageFromApi(it) }
                            ?: "Giriş başarısız: ${resp.code}"
                        return@withContext LoginResult.Error(msg)
                    }

                    // A 2xx reply with no body still fails, because a token is required.
                    if (raw.isNullOrBlank()) {
                        return@withContext LoginResult.Error("Boş yanıt alındı")
                    }

                    try {
                        val root = JSONObject(raw)
                        val data = root.optJSONObject("data")
                        // optString with a null fallback gives null when the key is absent, so the
                        // isNullOrBlank check below rejects a missing token.
                        val token = data?.optString("token", null)

                        // staff bilgisi farklı olabilir. Önce data.user.name, fallback data.staff_name/name
                        val user = data?.optJSONObject("user")
                        // The first present value wins. For example, data
                        // {"user":{"name":"A"},"staff_name":"B"} gives A, and without user it
                        // gives B. If none of them exists, staffName stays null and Success is
                        // still returned.
                        val staffName =
                            user?.optString("name", null)
                                ?: data?.optString("staff_name", null)
                                ?: data?.optString("name", null)

                        if (!token.isNullOrBlank()) {
                            return@withContext LoginResult.Success(
                                token = token,
                                staffName = staffName
                            )
                        } else {
                            return@withContext LoginResult.Error("Geçersiz cevap: token bulunamadı")
                        }
                    } catch (e: JSONException) {
                        // Only malformed JSON lands here; network and other failures are caught by
                        // the outer handler.
                        return@withContext LoginResult.Error("JSON parse hatası")
                    }
                }
            } catch (e: Exception) {
                // Any other exception, including connection or timeout errors from execute,
                // becomes an Error that carries its message.
                return@withContext LoginResult.Error(
                    "Ağ hatası: ${e.localizedMessage ?: "Bilinmeyen hata"}"
                )
            }
        }

    // Returns the message field of an error body, or else its error field, treating blank values
    // as absent. Unparsable input gives null, so the caller falls back to the status-code text.
    private fun safeMessageFromApi(raw: String): String? {
        return try {
            val obj = JSONObject(raw)
            obj.optString("message").ifBlank { null }
                ?: obj.optString("error").ifBlank { null }
        } catch (_: Exception) {
            null
        }
    }
}
