package com.ralnevia

import android.os.Bundle
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import com.ralnevia.ui.MainScreen
import com.ralnevia.ui.theme.BestomartTheme

class MainActivity : ComponentActivity() {

    // The WebView that MainScreen shows now: Back goes back in its history before leaving the app.
    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val view = webView
                if (view != null && view.canGoBack()) {
                    view.goBack()
                } else {
                    // Hands this Back on to the default handling, which leaves the app.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        })
        setContent {
            BestomartTheme {
                MainScreen(onWebViewCreated = { webView = it })
            }
        }
    }
}
