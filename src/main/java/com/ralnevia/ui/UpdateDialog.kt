package com.ralnevia.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.ralnevia.model.AppUpdateInfo
import com.ralnevia.util.compareVersions

/**
 * Asks for an update when appUpdateInfo offers a version newer than installedVersion. "Later"
 * dismisses it, unless the update is forced or installedVersion is below minRequiredVersion: then
 * the dialog can't be dismissed. No info (the check failed) or no newer version shows nothing.
 */
@Composable
fun UpdateDialog(appUpdateInfo: AppUpdateInfo?, installedVersion: String) {
    // No info, or info without appUpdate, returns before any state is remembered.
    val appUpdate = appUpdateInfo?.appUpdate ?: return
    // Keyed on appUpdateInfo: a new info object resets dismissed, so "Later" only hides the dialog
    // for the info it was pressed on.
    var dismissed by remember(appUpdateInfo) { mutableStateOf(false) }
    // Compared as numbers part by part: installed "1.10" against latest "1.9" gives > 0, so no
    // dialog is shown.
    if (dismissed || !appUpdate.isUpdateAvailable ||
        compareVersions(installedVersion, appUpdate.latestVersion) >= 0
    ) return
    val context = LocalContext.current
    // Installed "1.0" with minRequiredVersion "1.2" compares < 0, so the dialog cannot be
    // dismissed.
    val forced = appUpdate.forceUpdate ||
        compareVersions(installedVersion, appUpdate.minRequiredVersion) < 0

    // When forced, Back and taps outside do nothing, since dismissed stays false.
    AlertDialog(
        onDismissRequest = { if (!forced) dismissed = true },
        title = { Text("Update available") },
        text = {
            Column {
                Text(appUpdate.updateMessage)
                // One line per release note; an empty list adds nothing.
                appUpdate.releaseNotes.forEach { Text("• $it") }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(appUpdate.updateUrl)))
            }) { Text("Update") }
        },
        dismissButton = if (forced) null else {
            { TextButton(onClick = { dismissed = true }) { Text("Later") } }
        }
    )
}
