/*
 * Applies MaterialTheme's defaults to content, with no custom colours, type or shapes.
 */
package com.example.fastyemek.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun FastYemekTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
