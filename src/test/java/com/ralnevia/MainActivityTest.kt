/*
 * Drives MainActivity under Robolectric to check the web shell: the start page, the footer tabs
 * and their selection, Back handling, and the switch to the "No Internet Connection" screen and
 * back. Each test sets the network state through the shadowed ConnectivityManager and only then
 * launches the activity, so onCreate already sees that state. The tests find the current WebView
 * by walking the window's view tree and read what it loaded or ran from its shadow. Page and error
 * events are fed straight into its WebViewClient on the main thread. Because the offline screen
 * leaves no WebView in the tree, helpers look the view up again at every use.
 */
package com.ralnevia

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.lang.reflect.Proxy
import java.net.URI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * An empty rule starts no activity, so launch() can set the network state before the scenario
     * starts MainActivity.
     */
    @get:Rule
    val composeRule = createEmptyComposeRule()

    /**
     * Set only by launch(); every test calls launch() first, since close() reads this after each
     * test.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After
    fun close() = scenario.close()

    /**
     * Offline means the active network lacks NET_CAPABILITY_INTERNET, not that there is no
     * network. Fresh capabilities replace the previous ones each call, so switching back and forth
     * works.
     */
    private fun setOnline(online: Boolean) {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork, capabilities)
    }

    private fun launch(online: Boolean = true) {
        setOnline(online)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        composeRule.waitForIdle()
    }

    /**
     * scenario.onActivity runs the block on the main thread; the result is carried out through a
     * local. The unchecked cast also lets T be nullable, as when findWebView finds nothing.
     */
    private fun <T> onActivity(block: (MainActivity) -> T): T {
        var result: T? = null
        scenario.onActivity { result = block(it) }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /**
     * Depth-first search that returns the first WebView below view, or null when the tree has
     * none.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    /**
     * The !! fails the test when no WebView is showing.
     */
    private fun webView(): WebView = onActivity { findWebView(it.window.decorView)!! }

    /**
     * Path of the last URL the current WebView loaded; the home page yields "", the cart "/cart".
     */
    private fun loadedPath(): String = URI(shadowOf(webView()).lastLoadedUrl).path

    @Test
    fun startShowsHomePageFooterAndStatusBar() {
        launch()
        assertEquals("", loadedPath())
        composeRule.onNodeWithContentDescription("Navigate to Home").assertIsSelected()
        for (tab in listOf("Navigate to Cart", "Search", "Track your order", "User Account")) {
            composeRule.onNodeWithContentDescription(tab).assertIsNotSelected()
        }
        // The hex literal is a Long, so toInt() turns it into the signed Int that statusBarColor
        // returns.
        assertEquals(0xFF737373.toInt(), onActivity { it.window.statusBarColor })
    }

    private fun press(tab: String) {
        composeRule.onNodeWithContentDescription(tab).performClick()
        composeRule.waitForIdle()
    }

    /**
     * Base URL without a trailing slash, so "$home/cart" has exactly one slash.
     */
    private fun home(): String = shadowOf(webView()).lastLoadedUrl.trimEnd('/')

    @Test
    fun tabPressLoadsItsPageAndSelectsIt() {
        launch()
        // Home comes last to check that the path returns to "" after other pages.
        for ((tab, path) in listOf(
            "Navigate to Cart" to "/cart",
            "Track your order" to "/pages/track-your-order",
            "User Account" to "/account",
            "Navigate to Home" to ""
        )) {
            press(tab)
            assertEquals(path, loadedPath())
            composeRule.onNodeWithContentDescription(tab).assertIsSelected()
        }
    }

    @Test
    fun searchTabRunsItsScriptAndLoadsNothing() {
        launch()
        press("Search")
        // Search only runs script in the page; the loaded page and the selected tab stay as they
        // were.
        assertTrue(shadowOf(webView()).lastEvaluatedJavascript.contains("getElementById('q1')?.click()"))
        assertEquals("", loadedPath())
        composeRule.onNodeWithContentDescription("Navigate to Home").assertIsSelected()
        composeRule.onNodeWithContentDescription("Search").assertIsNotSelected()
    }

    @Test
    fun footerFollowsThePageAndHidesOnFullscreenPages() {
        launch()
        val home = home()
        // Calling the client's callbacks directly stands in for real page loads, with no network
        // needed.
        val client = shadowOf(webView()).webViewClient
        onActivity { client.onPageStarted(webView(), "$home/cart", null) }
        composeRule.onNodeWithContentDescription("Navigate to Cart").assertIsSelected()
        onActivity { client.onPageStarted(webView(), "$home/pages/fullscreen-page-size-guide", null) }
        // On a fullscreen page the footer is gone, so its Home node no longer exists.
        composeRule.onNodeWithContentDescription("Navigate to Home").assertDoesNotExist()
        onActivity { client.onPageFinished(webView(), "$home/account") }
        composeRule.onNodeWithContentDescription("User Account").assertIsSelected()
    }

    @Test
    fun backGoesBackInTheWebViewThenLeaves() {
        launch()
        // canGoBack picks the branch in MainActivity's Back callback. While it is true, Back calls
        // goBack. Once it is false, the count stays at 1 and Back is passed on, which finishes the
        // activity.
        shadowOf(webView()).setCanGoBack(true)
        onActivity { it.onBackPressedDispatcher.onBackPressed() }
        assertEquals(1, shadowOf(webView()).goBackInvocations)
        assertFalse(onActivity { it.isFinishing })
        shadowOf(webView()).setCanGoBack(false)
        onActivity { it.onBackPressedDispatcher.onBackPressed() }
        assertEquals(1, shadowOf(webView()).goBackInvocations)
        assertTrue(onActivity { it.isFinishing })
    }

    /**
     * A dynamic proxy implements WebResourceRequest: getUrl and isForMainFrame give the given
     * values, any other boolean method answers true, and anything else answers null.
     */
    private fun request(url: String, mainFrame: Boolean = true) = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(WebResourceRequest::class.java)
    ) { _, method, _ ->
        when {
            method.name == "getUrl" -> Uri.parse(url)
            method.name == "isForMainFrame" -> mainFrame
            method.returnType == java.lang.Boolean.TYPE -> true
            else -> null
        }
    } as WebResourceRequest

    /**
     * Minimal error carrying only a code and a fixed description.
     */
    private fun error(code: Int) = object : WebResourceError() {
        override fun getErrorCode() = code
        override fun getDescription() = "failed"
    }

    private fun retry() {
        composeRule.onNodeWithText("Retry").performClick()
        composeRule.waitForIdle()
    }

    /**
     * The offline screen fully replaces the web page: its text is present and no WebView is left
     * in the tree.
     */
    private fun assertOfflineScreen() {
        composeRule.onNodeWithText("No Internet Connection").assertExists()
        assertNull(onActivity { findWebView(it.window.decorView) })
    }

    @Test
    fun offlineAtStartShowsRetryUntilTheNetworkIsBack() {
        launch(online = false)
        assertOfflineScreen()
        retry()
        // Retry while still offline keeps the offline screen.
        assertOfflineScreen()
        setOnline(true)
        retry()
        // Once online, Retry brings back a WebView showing the home page.
        assertEquals("", loadedPath())
    }

    @Test
    fun tabPressAfterTheNetworkWentAwayShowsTheOfflineScreen() {
        launch()
        // The network goes away only after start, so the tab press itself must detect it.
        setOnline(false)
        press("Navigate to Cart")
        assertOfflineScreen()
    }

    @Test
    fun linkLoadsOnlineAndShowsTheErrorScreenOffline() {
        launch()
        val home = home()
        val firstView = webView()
        val client = shadowOf(firstView).webViewClient
        // true means the link is handled by the app, which loads it in the WebView itself.
        assertTrue(onActivity { client.shouldOverrideUrlLoading(webView(), request("$home/collections/all")) })
        assertEquals("/collections/all", loadedPath())

        setOnline(false)
        onActivity { client.shouldOverrideUrlLoading(webView(), request("$home/products/tea")) }
        composeRule.waitForIdle()
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast())
        assertOfflineScreen()
        retry()
        // Each failed attempt shows a toast: one for the link and one for this Retry.
        assertEquals(2, ShadowToast.shownToastCount())
        assertOfflineScreen()

        setOnline(true)
        retry()
        assertEquals("/products/tea", loadedPath())
        // The page is reloaded in a new WebView; the first view still holds its old URL.
        assertEquals("/collections/all", URI(shadowOf(firstView).lastLoadedUrl).path)
    }

    @Test
    fun unreachableSiteShowsTheErrorScreenAndRetryLoadsTheFailedPage() {
        launch()
        press("Navigate to Cart")
        val cart = shadowOf(webView()).lastLoadedUrl
        // Each of these codes counts as unreachable. The client is fetched again on every pass
        // because Retry replaced the WebView.
        for (code in listOf(WebViewClient.ERROR_HOST_LOOKUP, WebViewClient.ERROR_CONNECT, WebViewClient.ERROR_TIMEOUT)) {
            val client = shadowOf(webView()).webViewClient
            onActivity { client.onReceivedError(webView(), request(cart), error(code)) }
            composeRule.waitForIdle()
            assertOfflineScreen()
            retry()
            assertEquals("/cart", loadedPath())
        }
    }

    @Test
    fun otherWebErrorsLeaveTheWebViewShowing() {
        launch()
        val client = shadowOf(webView()).webViewClient
        // A bad URL on the main frame and a failed subresource both keep the page.
        onActivity { client.onReceivedError(webView(), request(home()), error(WebViewClient.ERROR_BAD_URL)) }
        val image = "https://cdn.example.net/logo.png"
        onActivity { client.onReceivedError(webView(), request(image, mainFrame = false), error(WebViewClient.ERROR_HOST_LOOKUP)) }
        composeRule.waitForIdle()
        composeRule.onNodeWithText("No Internet Connection").assertDoesNotExist()
        assertEquals("", loadedPath())
    }
}
