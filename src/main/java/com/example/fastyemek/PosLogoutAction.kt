/*
 * Supplies a row action of one text button, labelled by posWebViewLogoutLabel, that calls the
 * given logout callback on tap.
 */
package com.example.fastyemek

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

internal class PosLogoutAction(
    private val onLogout: () -> Unit
) {
    @Composable
    operator fun RowScope.invoke() {
        TextButton(onClick = onLogout) { posWebViewLogoutLabel() }
    }
}
