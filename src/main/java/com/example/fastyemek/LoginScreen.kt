/*
 * Compose login form whose email, password, tenant, loading and error values each live in a
 * remembered MutableState. Change-handler objects write typed text into those states. The Done key
 * and the button get objects built from the same states and callbacks, in the order submitLogin
 * takes them. submitLogin raises the loading flag and awaits the suspend login call on the
 * screen's scope. It then hands the session to onLoginSuccess or stores the error message, and
 * finally lowers the flag.
 */
package com.example.fastyemek

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun LoginScreen(
    initialEmail: String,
    initialTenant: String,
    initialStaffName: String,
    onLoginSubmit: suspend (String, String) -> LoginResult,
    onLoginSuccess: (String, String, String, String) -> Unit
) {
    // The scope is tied to this composition, so requests launched from it are cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    val emailState = remember { mutableStateOf(initialEmail) }
    // The password always starts empty; only email and tenant are seeded from the caller.
    val passwordState = remember { mutableStateOf("") }
    val tenantState = remember { mutableStateOf(initialTenant) }
    val isLoadingState = remember { mutableStateOf(false) }
    // An empty string means no error; any other value is shown in the error colour under the
    // fields.
    val errorState = remember { mutableStateOf("") }
    val buttonContent = LoginButtonContent(isLoadingState)

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("FastYemek Personel Girişi")
        // The greeting appears only for a non-blank name; an empty or whitespace-only name gives
        // the plain form.
        if (initialStaffName.isNotBlank()) {
            Text("Tekrar hoş geldin, $initialStaffName")
        }
        OutlinedTextField(
            value = emailState.value,
            onValueChange = LoginEmailChange(emailState),
            label = { Text("E-posta") },
            singleLine = true
        )
        OutlinedTextField(
            value = passwordState.value,
            onValueChange = LoginPasswordChange(passwordState),
            label = { Text("Şifre") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(
                onDone = LoginPasswordDone(
                    scope, emailState, passwordState, isLoadingState, errorState,
                    onLoginSubmit, onLoginSuccess, tenantState
                )
            )
        )
        OutlinedTextField(
            value = tenantState.value,
            onValueChange = LoginTenantChange(tenantState),
            label = { Text("İşletme") },
            singleLine = true
        )
        if (errorState.value.isNotEmpty()) {
            Text(errorState.value, color = MaterialTheme.colorScheme.error)
        }
        // enabled reads the loading flag, so from the moment submitLogin sets it until its
        // coroutine ends, the button cannot start another request.
        Button(
            onClick = LoginButtonClick(
                scope, emailState, passwordState, isLoadingState, errorState,
                onLoginSubmit, onLoginSuccess, tenantState
            ),
            enabled = !isLoginLoading(isLoadingState)
        ) { with(buttonContent) { invoke() } }
    }
}

internal fun setLoginEmail(state: MutableState<String>, value: String) { state.value = value }

internal fun setLoginPassword(state: MutableState<String>, value: String) { state.value = value }

internal fun setLoginTenant(state: MutableState<String>, value: String) { state.value = value }

internal fun isLoginLoading(state: MutableState<Boolean>): Boolean = state.value

// Giriş isteğini başlat; sonuç gelince başarıyı bildir ya da hatayı göster
internal fun submitLogin(
    scope: CoroutineScope,
    emailState: MutableState<String>,
    passwordState: MutableState<String>,
    isLoadingState: MutableState<Boolean>,
    errorState: MutableState<String>,
    onLogin: suspend (String, String) -> LoginResult,
    onLoginSuccess: (String, String, String, String) -> Unit,
    tenantState: MutableState<String>
) {
    // Set before launching so the button is disabled at once, not only when the coroutine is first
    // dispatched.
    isLoadingState.value = true
    scope.launch {
        // Email and password are read when the coroutine runs. Email and tenant for the success
        // call are read again after onLogin resumes, so they hold whatever the fields contain
        // then. A null staff name is passed on as an empty string.
        when (val result = onLogin(emailState.value, passwordState.value)) {
            is LoginResult.Success ->
                onLoginSuccess(result.token, result.staffName ?: "", emailState.value, tenantState.value)
            is LoginResult.Error -> errorState.value = result.message
        }
        // Runs after either branch, so a failed login leaves the form usable with its message
        // shown.
        isLoadingState.value = false
    }
}
