package com.example.fastyemek

import androidx.compose.runtime.MutableState

internal class MainActivityLoginScreenClosure1x1x1x1x4x1(
    private val tenantState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setLoginTenant(tenantState, it)
    }
}
