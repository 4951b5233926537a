/*
 * Shows a web storefront in an embedded WebView, with a bottom tab bar, an offline screen and an
 * animated loading strip. `currentUrl` is the shared state. Tab taps write it and `MyWebView`
 * loads it. The WebView reports page changes back into it, so the highlighted tab follows in-page
 * navigation. Page callbacks toggle `isLoading`, which shows the bar. Connectivity is checked only
 * at first composition, on a tab tap that carries a URL and on Retry, so going offline mid-session
 * is not noticed until one of those happens.
 */
package com.ralnevia.ui

import android.webkit.WebView
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ralnevia.model.FooterTabItem
import com.ralnevia.util.isInternetAvailable

@Composable
fun MainScreen(
    onWebViewCreated: ((WebView) -> Unit)? = null
) {
    val context = LocalContext.current
    // Only this value uses `rememberSaveable`, so the current page survives configuration changes
    // while the other flags reset to their initial values.
    var currentUrl by rememberSaveable { mutableStateOf("https://bestomart.com") }
    var isLoading by remember { mutableStateOf(true) }
    // Evaluated once when first composed; nothing here listens for network changes, so this flag
    // goes stale until a tab tap or Retry re-checks it.
    var isConnected by remember { mutableStateOf(isInternetAvailable(context)) }
    // Shared with `MyWebView` and read by the search tab's action; while it is still null the safe
    // call makes the search tap do nothing.
    val webViewRef = remember { mutableStateOf<WebView?>(null) }
    var showFooter by remember { mutableStateOf(true) }


    // Tabs with a null `targetUrl` never change the page and act only through `onClickAction`. The
    // search tab runs script in whatever page is loaded, and the optional chaining means a page
    // without an element `q1` raises no script error.
    val footerTabItems = listOf(
        FooterTabItem(
            text = "",
            targetUrl = "https://bestomart.com",
            selectedIcon = Icons.Filled.Home,
            unselectedIcon = Icons.Outlined.Home,
            contentDescription = "Navigate to Home"
        ),
        FooterTabItem(
            text = "",
            targetUrl = "https://bestomart.com/cart",
            selectedIcon = Icons.Filled.ShoppingCart,
            unselectedIcon = Icons.Outlined.ShoppingCart,
            contentDescription = "Navigate to Cart"
        ),
        FooterTabItem(
            text = "",
            targetUrl = null,
            selectedIcon = Icons.Filled.Search,
            unselectedIcon = Icons.Outlined.Search,
            contentDescription = "Search",
            onClickAction = {
                webViewRef.value?.evaluateJavascript("document.getElementById('q1')?.focus();document.getElementById('q1')?.click();", null)
            }
        ),
        FooterTabItem(
            text = "",
            targetUrl = "https://bestomart.com/pages/track-your-order",
            selectedIcon = Icons.Filled.LocationOn,
            unselectedIcon = Icons.Outlined.LocationOn,
            contentDescription = "Track your order"
        ),
        FooterTabItem(
            text = "",
            targetUrl = "https://bestomart.com/account",
            selectedIcon = Icons.Filled.AccountCircle,
            unselectedIcon = Icons.Outlined.AccountCircle,
            contentDescription = "User Account"
        )
    )


    Scaffold(
        bottomBar = {
            if (showFooter) {
                // The footer compares `currentSelectedUrl` with each tab's `targetUrl` to pick the
                // highlighted icon, so in-page navigation to a URL matching no tab highlights
                // none.
                FabulousFooterTabBar(
                    currentSelectedUrl = currentUrl,
                    onTabSelected = { targetUrl, action ->
                        targetUrl?.let {
                            // Setting the URL happens even when offline, so the chosen page is
                            // what loads after a successful Retry.
                            currentUrl = it
                            isConnected = isInternetAvailable(context)
                            // `isLoading` is raised only when online, so the offline screen never
                            // carries a running bar.
                            if (isConnected) {
                                isLoading = true
                            }
                        }
                        action?.invoke()
                    },
                    tabItems = footerTabItems
                )
            }
        }

    ) { innerPadding ->
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding),
            contentAlignment = Alignment.TopStart) {
            // When offline, `MyWebView` is not composed at all, so the page is left out of the UI
            // until connectivity returns.
            if (!isConnected) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(text = "No Internet Connection")
                    Spacer(Modifier.height(16.dp))
                    // A successful re-check switches to the WebView branch with `isLoading`
                    // already true, so the bar shows until `onPageFinished` clears it.
                    Button(onClick = {
                        isConnected = isInternetAvailable(context)
                        if (isConnected) {
                            isLoading = true

                        }
                    }) {
                        Text("Retry")
                    }
                }
            } else {
                // Page events flow back up through these callbacks. `onUrlChanged` overwrites
                // `currentUrl`, which is also the URL handed in, so tab state and the loaded page
                // stay in step.
                MyWebView(
                    url = currentUrl,
                    onPageStarted = { isLoading = true },
                    onPageFinished = { isLoading = false },
                    onUrlChanged = { updatedUrl ->
                        currentUrl = updatedUrl
                        showFooter = !updatedUrl.contains("/pages/fullscreen-page") // Fullscreen hides footer
                    },
                    webViewRef = webViewRef,
                    onWebViewCreated = onWebViewCreated
                )
                // Drawn after the WebView inside a `TopStart` Box, so the strip overlays the top
                // edge of the page rather than pushing it down.
                if (isLoading) {
                    val infiniteTransition = rememberInfiniteTransition(label = "loading_bar_transition")
                    // `fraction` runs linearly from 0 to 1 every 1000 ms and then jumps back to 0.
                    val fraction by infiniteTransition.animateFloat(
                        initialValue = 0f,
                        targetValue = 1f,
                        animationSpec = infiniteRepeatable(
                            animation = tween(durationMillis = 1000, easing = LinearEasing),
                            repeatMode = RepeatMode.Restart
                        ),
                        label = "loading_bar_progress"
                    )
                    // The second and fourth stops are at 70% alpha, so the page shows faintly
                    // through those bands.
                    val gradientColors = listOf(
                        Color(0xFFFF9F24),
                        Color(0xFFFEBD69).copy(alpha = 0.7f),
                        Color(0xFFDC3C62),
                        Color(0xFFB90745).copy(alpha = 0.7f)
                    )
                    // The gradient window is always 500 px wide and slides right: at 0,
                    // startX=-500 and endX=0; at 0.5, 0 to 500; at 1, 500 to 1000.
                    // `TileMode.Mirror` repeats it past both ends, so the whole width is filled
                    // with moving bands.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(4.3.dp)
                            .background(
                                Brush.horizontalGradient(
                                    colors = gradientColors,
                                    startX = fraction * 1000f - 500f,
                                    endX = fraction * 1000f,
                                    tileMode = TileMode.Mirror
                                )
                            )
                    )
                }
            }
        }
    }
}
