package com.ralnevia.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import com.google.accompanist.systemuicontroller.rememberSystemUiController

/**
 * LightColorScheme is never read, because BestomartTheme always applies the dark scheme.
 */
private val LightColorScheme = lightColorScheme()
private val DarkColorScheme = darkColorScheme()

@Composable
fun BestomartTheme(
    statusBarColor: Color = Color(0xFF737373),  // dark status bar
    content: @Composable () -> Unit
) {
    val systemUiController = rememberSystemUiController()

    // SideEffect reapplies the status bar color after every successful recomposition, so a new
    // statusBarColor argument takes effect.
    SideEffect {
        // Icons stay light, which suits only a dark statusBarColor such as the default.
        systemUiController.setStatusBarColor(
            color = statusBarColor,
            darkIcons = false // set to true if statusBarColor is light
        )
    }

    // Typography is read from the enclosing MaterialTheme, so only the color scheme changes here.
    // Ignore dark/light theme, always use DarkColorScheme
    MaterialTheme(
        colorScheme = DarkColorScheme,
        typography = MaterialTheme.typography,
        content     = content
    )
}
