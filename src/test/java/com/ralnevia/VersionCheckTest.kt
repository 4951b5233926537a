/*
 * Checks the version check from end to end: fetchAppUpdateInfo against a MockWebServer,
 * compareVersions on sample pairs, and what UpdateDialog shows for optional, forced, below-minimum
 * and missing updates. Dialog tests replace MainActivity's content with a bare UpdateDialog that
 * reads shown, with "1.0" as the installed version. update() builds the info with one field varied
 * at a time.
 */
package com.ralnevia

import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ralnevia.model.AppUpdate
import com.ralnevia.model.AppUpdateInfo
import com.ralnevia.ui.UpdateDialog
import com.ralnevia.util.compareVersions
import com.ralnevia.util.fetchAppUpdateInfo
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VersionCheckTest {

    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    /**
     * Same content as update() with its defaults, in the JSON form the fetch parses.
     */
    private val json = """{"appUpdate": {"isUpdateAvailable": true, "currentVersion": "1.0",
        "latestVersion": "1.10", "minRequiredVersion": "1.0", "updateType": "optional",
        "updateMessage": "A new version is out", "updateUrl": "https://example.org/app",
        "forceUpdate": false, "releaseNotes": ["Faster pages"], "updateDateTime": "2026-12-01"}}"""

    private fun update(latest: String = "1.10", min: String = "1.0", force: Boolean = false) =
        AppUpdateInfo(AppUpdate(true, "1.0", latest, min, "optional", "A new version is out",
            "https://example.org/app", force, listOf("Faster pages"), "2026-12-01"))

    private val shown = mutableStateOf<AppUpdateInfo?>(null)

    /**
     * Content is set before the value changes, so the dialog picks up the new info through state.
     * Because UpdateDialog keys its dismissed flag on the info, each new info starts undismissed.
     */
    private fun show(info: AppUpdateInfo?) {
        composeRule.activity.setContent { UpdateDialog(shown.value, "1.0") }
        shown.value = info
        composeRule.waitForIdle()
    }

    @Test
    fun fetchParsesTheUpdateAndSendsTheHeaderOnlyWhenEnabled() {
        // Two responses, one for each fetch below.
        repeat(2) { server.enqueue(MockResponse().setBody(json)) }
        val url = server.url("/mydata.json").toString()
        val info = runBlocking { fetchAppUpdateInfo(enableHeader = true, url = url) }!!
        assertEquals(update(), info)
        // takeRequest returns requests in arrival order, so this is the request sent with
        // enableHeader = true.
        assertEquals("true", server.takeRequest().getHeader("ngrok-skip-browser-warning"))
        runBlocking { fetchAppUpdateInfo(enableHeader = false, url = url) }
        assertNull(server.takeRequest().getHeader("ngrok-skip-browser-warning"))
    }

    @Test
    fun fetchReturnsNullForAnotherBodyAndWhenNothingListens() {
        // A body that is not the expected JSON must give null, not an exception.
        server.enqueue(MockResponse().setBody("<html>You are about to visit</html>"))
        val url = server.url("/mydata.json").toString()
        assertNull(runBlocking { fetchAppUpdateInfo(url = url) })
        // After shutdown nothing listens at url, so the fetch fails and must also give null.
        server.shutdown()
        assertNull(runBlocking { fetchAppUpdateInfo(url = url) })
    }

    @Test
    fun versionsCompareAsNumbersPartByPart() {
        assertTrue(compareVersions("10", "9") > 0)
        assertTrue(compareVersions("1.10", "1.9") > 0)
        assertTrue(compareVersions("1.0", "1.0.1") < 0)
        // Missing parts count as zero, so "1.0" equals "1".
        assertEquals(0, compareVersions("1.0", "1"))
    }

    @Test
    fun optionalUpdateOffersUpdateAndLater() {
        show(update())
        composeRule.onNodeWithText("A new version is out").assertExists()
        composeRule.onNodeWithText("• Faster pages").assertExists()
        composeRule.onNodeWithText("Update").performClick()
        val opened = shadowOf(composeRule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.org/app", opened.dataString)
        // Update leaves the dialog open; only Later removes it.
        composeRule.onNodeWithText("Later").performClick()
        composeRule.onNodeWithText("Update").assertDoesNotExist()
    }

    @Test
    fun forcedOrBelowMinimumUpdateCannotBePutOff() {
        // Forced by the flag, or because 1.0 is below the minimum 1.2; both hide Later.
        for (info in listOf(update(force = true), update(min = "1.2"))) {
            show(info)
            composeRule.onNodeWithText("Update").assertExists()
            composeRule.onNodeWithText("Later").assertDoesNotExist()
        }
    }

    @Test
    fun noDialogWithoutANewerVersion() {
        // latest "1.0" equals the installed version, so compareVersions gives 0 and the dialog
        // returns early; null info also returns early.
        for (info in listOf(update(latest = "1.0"), null)) {
            show(info)
            composeRule.onNodeWithText("Update").assertDoesNotExist()
        }
    }

    @Test
    fun startWithTheCheckUnreachableShowsNoDialog() {
        // With default arguments the fetch is expected to fail here, and the activity's own start
        // check must then show no dialog.
        assertNull(runBlocking { fetchAppUpdateInfo() })
        composeRule.waitForIdle()
        composeRule.onNodeWithText("Update").assertDoesNotExist()
    }
}
