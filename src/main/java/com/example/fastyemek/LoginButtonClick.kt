package com.example.fastyemek

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class LoginButtonClick(
    private val scope: CoroutineScope,
    private val emailState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val isLoadingState: MutableState<Boolean>,
    private val errorState: MutableState<String>,
    private val onLogin: suspend (String, String) -> LoginResult,
    private val onLoginSuccess: (String, String, String, String) -> Unit,
    private val tenantState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val s = scope
        val e = emailState
        val p = passwordState
        val l = isLoadingState
        val err = errorState
        val login = onLogin
        val success = onLoginSuccess
        val t = tenantState
        submitLogin(s, e, p, l, err, login, success, t)
    }
}
