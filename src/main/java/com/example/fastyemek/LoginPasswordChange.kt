/*
 * Wraps password field edits as a callback that stores each new value through setLoginPassword.
 */
package com.example.fastyemek

import androidx.compose.runtime.MutableState

internal class LoginPasswordChange(
    private val passwordState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setLoginPassword(passwordState, it)
    }
}
