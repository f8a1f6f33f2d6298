/*
 * Adapts the login button's click into a no-argument callback that passes the screen's shared
 * login states and callbacks to submitLogin. LoginPasswordDone makes the same call, so tapping the
 * button and pressing the keyboard action submit alike.
 */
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
        submitLogin(scope, emailState, passwordState, isLoadingState, errorState, onLogin, onLoginSuccess, tenantState)
    }
}
