package com.ralnevia.ui

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.ralnevia.util.isInternetAvailable

@Composable
fun MyWebView(
    url: String, // URL to show
    webViewRef: MutableState<WebView?>,
    onPageStarted: () -> Unit,
    onPageFinished: () -> Unit,
    onUrlChanged: (String) -> Unit, // URL change callback
    modifier: Modifier = Modifier,
    onWebViewCreated: ((WebView) -> Unit)? = null
) {
    val context = LocalContext.current
    val errorState = remember { mutableStateOf(WebViewError.NONE) }
    // Follows the url parameter (a tab press or a page that the WebView reports), and link clicks
    // replace it, so the update block below loads a new url and Retry reopens the failed one.
    val lastRequestedUrl = remember { mutableStateOf(url) } // Remember last requested URL
    LaunchedEffect(url) { lastRequestedUrl.value = url }

    val currentWebView = remember { mutableStateOf<WebView?>(null) }
    // The url last handed to loadUrl until its page starts, as the view's own url lags behind it.
    // Not a state, so that a page start does not run the update block again.
    val pendingUrl = remember { object { var value: String? = null } }

    when (errorState.value) {

        WebViewError.NO_INTERNET -> {
            ErrorUI(
                context = context,
                message = "No Internet Connection",
                error = WebViewError.NO_INTERNET,
                onPageStarted = onPageStarted,
                errorState = errorState,
                currentWebView = currentWebView,
                lastRequestedUrl = lastRequestedUrl
            )
        }
        WebViewError.SITE_UNREACHABLE -> {
            // Uses the same message as NO_INTERNET, so users see no difference between the two
            // error types.
            ErrorUI(
                context = context,
                message = "No Internet Connection",
                error = WebViewError.SITE_UNREACHABLE,
                onPageStarted = onPageStarted,
                errorState = errorState,
                currentWebView = currentWebView,
                lastRequestedUrl = lastRequestedUrl
            )
        }

        else -> {
            AndroidView(
                modifier = modifier.fillMaxSize(),
                factory = { ctx ->
                    WebView(ctx).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )

                        // Stored so ErrorUI's Retry can reach this instance. onRelease clears it
                        // once an error swaps the AndroidView out of composition, so Retry loads
                        // nothing into the detached view and the rebuilt one loads the page.
                        currentWebView.value = this

                        webViewClient = object : WebViewClient() {
                            override fun shouldOverrideUrlLoading(
                                view: WebView?,
                                request: WebResourceRequest?
                            ): Boolean {
                                // Get requested URL
                                val requestedUrl = request?.url?.toString() ?: url

                                // Remember this URL
                                lastRequestedUrl.value = requestedUrl

                                // Always check internet BEFORE loading
                                return if (!isInternetAvailable(ctx)) {
                                    Toast.makeText(
                                        ctx,
                                        "No Internet Connection",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    // Switching state removes the AndroidView from composition.
                                    // When it comes back, factory builds a fresh WebView and
                                    // reloads lastRequestedUrl.
                                    errorState.value = WebViewError.NO_INTERNET
                                    true // handled
                                } else {
                                    // Load the URL explicitly
                                    pendingUrl.value = requestedUrl
                                    view?.loadUrl(requestedUrl)
                                    // Returning true in both branches means the WebView never
                                    // navigates by itself. Every link goes through the
                                    // connectivity check first.
                                    true // we handled the loading
                                }
                            }

                            override fun onPageStarted(
                                view: WebView?,
                                url: String?,
                                favicon: Bitmap?
                            ) {
                                super.onPageStarted(view, url, favicon)

                                // Notify about URL change
                                url?.let { onUrlChanged(it) }

                                onPageStarted()
                                pendingUrl.value = null
                                // Any page start clears the error. A new load that starts after an
                                // error therefore restores the web content.
                                errorState.value = WebViewError.NONE
                            }

                            override fun onPageFinished(view: WebView?, url: String?) {
                                super.onPageFinished(view, url)

                                // Notify about URL change
                                url?.let { onUrlChanged(it) }

                                // Writes in-memory cookies to storage. Without this, a session
                                // could be lost if the process dies before the periodic sync.
                                CookieManager.getInstance().flush() // persist cookies
                                onPageFinished()
                            }

                            // WebResourceError and the request-based callback exist only from API
                            // 23. Older devices fall back to the deprecated overload and never
                            // reach this check.
                            @RequiresApi(Build.VERSION_CODES.M)
                            override fun onReceivedError(
                                view: WebView?,
                                request: WebResourceRequest?,
                                error: WebResourceError?
                            ) {
                                super.onReceivedError(view, request, error)

                                // Only host lookup, connect and timeout failures of the page itself
                                // switch to the error screen. Other codes, such as SSL or bad URL
                                // errors, and failed images or scripts leave the WebView showing.
                                if (request?.isForMainFrame == true && (
                                    error?.errorCode == WebViewClient.ERROR_HOST_LOOKUP ||
                                    error?.errorCode == WebViewClient.ERROR_CONNECT ||
                                    error?.errorCode == WebViewClient.ERROR_TIMEOUT)
                                ) {
                                    errorState.value = WebViewError.SITE_UNREACHABLE
                                }
                            }
                        }

                        settings.apply {
                            javaScriptEnabled = true
                            domStorageEnabled = true
                            databaseEnabled = true
                            cacheMode = android.webkit.WebSettings.LOAD_DEFAULT
                            builtInZoomControls = false
                            displayZoomControls = false
                            useWideViewPort = true
                            loadWithOverviewMode = true
                            allowFileAccess = false
                            allowContentAccess = false
                        }
                        // Loads lastRequestedUrl rather than url. A view rebuilt after an error
                        // reopens the page that failed, not the initial one.
                        pendingUrl.value = lastRequestedUrl.value
                        loadUrl(lastRequestedUrl.value)
                        webViewRef.value = this
                        onWebViewCreated?.invoke(this)
                    }
                },
                onRelease = { currentWebView.value = null },
                update = { webView ->
                    // Load the last requested URL only when the view neither shows nor loads it
                    if (webView.url != lastRequestedUrl.value &&
                        pendingUrl.value != lastRequestedUrl.value &&
                        isInternetAvailable(context)
                    ) {
                        pendingUrl.value = lastRequestedUrl.value
                        webView.loadUrl(lastRequestedUrl.value)
                    }
                }
            )
        }
    }

}

@Composable
private fun ErrorUI(
    context: Context,
    message: String,
    error: WebViewError,
    onPageStarted: () -> Unit,
    errorState: MutableState<WebViewError>,
    currentWebView: MutableState<WebView?>,
    lastRequestedUrl: MutableState<String>
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF737373)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = message, color = Color.White)

        Spacer(modifier = Modifier.height(16.dp).background(Color.Transparent))

        Button(
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF790344)
            ),
            onClick = {
                // Retry with the exact URL
                if (!isInternetAvailable(context)) {
                    // Stays on the error screen while offline. Only a successful connectivity
                    // check clears errorState.
                    Toast.makeText(
                        context,
                        "No Internet Connection",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // Reset error state
                    errorState.value = WebViewError.NONE
                    // Load the EXACT URL that failed
                    currentWebView.value?.loadUrl(lastRequestedUrl.value)
                    // Trigger loader state
                    onPageStarted()
                }
            }
        ) {
            Text("Retry")
        }
    }
}
