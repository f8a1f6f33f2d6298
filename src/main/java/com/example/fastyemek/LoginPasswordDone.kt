/*
 * Handles the keyboard action on the password field by submitting login with the same shared
 * states and callbacks that LoginButtonClick uses.
 */
package com.example.fastyemek

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class LoginPasswordDone(
    private val scope: CoroutineScope,
    private val emailState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val isLoadingState: MutableState<Boolean>,
    private val errorState: MutableState<String>,
    private val onLogin: suspend (String, String) -> LoginResult,
    private val onLoginSuccess: (String, String, String, String) -> Unit,
    private val tenantState: MutableState<String>
) : (KeyboardActionScope) -> Unit {
    /**
     * The KeyboardActionScope receiver is not used here, and the submission runs the same way on
     * every key action.
     */
    override fun invoke(receiver: KeyboardActionScope) {
        submitLogin(scope, emailState, passwordState, isLoadingState, errorState, onLogin, onLoginSuccess, tenantState)
    }
}
