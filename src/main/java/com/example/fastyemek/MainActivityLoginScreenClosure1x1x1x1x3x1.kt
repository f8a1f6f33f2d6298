package com.example.fastyemek

import androidx.compose.runtime.MutableState

internal class MainActivityLoginScreenClosure1x1x1x1x3x1(
    private val passwordState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setLoginPassword(passwordState, it)
    }
}
