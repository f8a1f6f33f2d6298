/*
 * Renders the label inside the login button's row, choosing between a spinner with progress text
 * and the plain sign-in text from the shared loading flag.
 */
package com.example.fastyemek

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class LoginButtonContent(
    private val isLoadingState: MutableState<Boolean>
) {
    @Composable
    operator fun RowScope.invoke() {
        // The flag is read through isLoginLoading each time this composable runs, so changing the
        // state swaps the content.
        if (isLoginLoading(isLoadingState)) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
            // The 8 dp gap keeps the 20 dp spinner apart from the text.
            Spacer(Modifier.width(8.dp))
            Text("Giriş yapılıyor…")
        } else {
            Text("Giriş Yap")
        }
    }
}
