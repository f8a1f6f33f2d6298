/*
 * Outcome of a staff login: either a token with an optional staff name, or an error message.
 */
package com.example.fastyemek

sealed class LoginResult {
    data class Success(val token: String, val staffName: String?) : LoginResult()
    data class Error(val message: String) : LoginResult()
}
