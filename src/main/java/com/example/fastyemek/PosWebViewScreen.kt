/*
 * Shows the POS web page for a session token inside a WebView, under a top bar with a logout
 * action. The WebView factory, the update hook and the retry button share three remembered states.
 * These are the WebView, a loading flag that drives a centred spinner, and an error message that,
 * when non-null, is shown over the page with a retry button.
 */
package com.example.fastyemek

import android.webkit.WebView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import java.net.URLEncoder

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PosWebViewScreen(token: String, onLogout: () -> Unit) {
    // The token is URL-encoded, so for example a+b/c becomes a%2Bb%2Fc in the query.
    val url = "$backendUrl/pos?token=${URLEncoder.encode(token, "UTF-8")}"
    // Null until a WebView is stored in it; the factory, the update hook and the retry click all
    // receive this state.
    val webViewState = remember { mutableStateOf<WebView?>(null) }
    // Starts true so the spinner shows from the first frame, before any page event arrives.
    val isLoadingState = remember { mutableStateOf(true) }
    val errorState = remember { mutableStateOf<String?>(null) }
    val logoutAction = PosLogoutAction(onLogout)

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("FastYemek POS") }, actions = { with(logoutAction) { invoke() } })
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            AndroidView(
                factory = PosWebViewFactory(url, webViewState, isLoadingState, errorState),
                update = PosWebViewUpdate(webViewState),
                modifier = Modifier.fillMaxSize()
            )
            if (isLoadingState.value) {
                CircularProgressIndicator(Modifier.align(Alignment.Center))
            }
            // The WebView stays composed under the message, so a retry can reuse it.
            errorState.value?.let { message ->
                Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(message)
                    Button(onClick = PosRetryClick(errorState, isLoadingState, webViewState)) {
                        Text("Tekrar Dene")
                    }
                }
            }
        }
    }
}

@Composable
internal fun posWebViewLogoutLabel() {
    Text("Çıkış Yap")
}

internal fun setPosErrorMessage(state: MutableState<String?>, message: String?) { state.value = message }

internal fun setPosLoading(state: MutableState<Boolean>, loading: Boolean) { state.value = loading }

internal fun getPosWebView(state: MutableState<WebView?>): WebView? = state.value

internal fun setPosWebView(state: MutableState<WebView?>, webView: WebView) { state.value = webView }
