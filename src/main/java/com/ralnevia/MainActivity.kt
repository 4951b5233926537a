package com.ralnevia

import android.os.Bundle
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import com.ralnevia.constants.ENABLE_HEADER_VERSION_CHECK_URL
import com.ralnevia.model.AppUpdateInfo
import com.ralnevia.ui.MainScreen
import com.ralnevia.ui.UpdateDialog
import com.ralnevia.ui.theme.BestomartTheme
import com.ralnevia.util.fetchAppUpdateInfo
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    // The WebView that MainScreen shows now: Back goes back in its history before leaving the app.
    private var webView: WebView? = null

    // What the version check fetched at start; null until it answers, and when it fails.
    private val appUpdateInfo = mutableStateOf<AppUpdateInfo?>(null)

    /**
     * The callback is tied to this activity's lifecycle, so it stops receiving Back once the
     * activity is destroyed.
     */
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
                    // Turning this callback off first keeps the dispatcher from calling it again
                    // in a loop. It is turned back on so the next Back is handled here again.
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        })
        // The check runs in lifecycleScope, so it is cancelled with the activity. Setting the
        // state value recomposes UpdateDialog.
        lifecycleScope.launch {
            appUpdateInfo.value = fetchAppUpdateInfo(ENABLE_HEADER_VERSION_CHECK_URL)
        }
        // A null versionName becomes "" so UpdateDialog always gets a String.
        val installedVersion = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        setContent {
            BestomartTheme {
                // Each WebView MainScreen creates replaces the reference, so Back acts on the one
                // showing now.
                MainScreen(onWebViewCreated = { webView = it })
                UpdateDialog(appUpdateInfo.value, installedVersion)
            }
        }
    }
}
