/*
 * Text-field change handler that writes each typed email into the held state.
 */
package com.example.fastyemek

import androidx.compose.runtime.MutableState

internal class LoginEmailChange(
    private val emailState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setLoginEmail(emailState, it)
    }
}
