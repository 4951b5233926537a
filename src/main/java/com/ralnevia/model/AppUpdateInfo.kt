/*
 * Wraps one AppUpdate in an outer object under the appUpdate field.
 */
package com.ralnevia.model

data class AppUpdateInfo(
    val appUpdate: AppUpdate
)
