/*
 * Models one app-update record as an immutable data class with value equality.
 */
package com.ralnevia.model

/**
 * Versions are plain strings, so comparing them as text would put 1.10 before 1.9.
 */
data class AppUpdate(
    val isUpdateAvailable: Boolean,
    val currentVersion: String,
    val latestVersion: String,
    val minRequiredVersion: String,
    val updateType: String,
    val updateMessage: String,
    val updateUrl: String,
    val forceUpdate: Boolean,
    val releaseNotes: List<String>,
    val updateDateTime: String
)
