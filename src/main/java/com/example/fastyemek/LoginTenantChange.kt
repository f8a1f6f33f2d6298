/*
 * Wraps tenant field edits as a callback that stores each value through setLoginTenant.
 */
package com.example.fastyemek

import androidx.compose.runtime.MutableState

internal class LoginTenantChange(
    private val tenantState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setLoginTenant(tenantState, it)
    }
}
