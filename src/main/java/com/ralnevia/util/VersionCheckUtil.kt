package com.ralnevia.util

import android.util.Log
import com.ralnevia.constants.VERSION_CHECK_URL
import com.ralnevia.model.AppUpdateInfo
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

suspend fun fetchAppUpdateInfo(
    enableHeader: Boolean = false,
    url: String = VERSION_CHECK_URL
): AppUpdateInfo? {
    return try {
        // execute() blocks the thread, so the call runs on the IO dispatcher.
        withContext(Dispatchers.IO) {
            val client = OkHttpClient()
            val reqBuilder = Request.Builder()
                .url(url)

            if (enableHeader) {
                // This header is sent only when enableHeader is true.
                reqBuilder.addHeader("ngrok-skip-browser-warning", "true")
            }

            // use closes the response body even when reading or parsing throws.
            client.newCall(reqBuilder.build()).execute().use { response ->
                val json = response.body?.string()
                Log.d("VersionCheck", "Response JSON: $json")
                // Any failure to parse, along with network errors, lands in the catch below and
                // yields null.
                if (json != null) Gson().fromJson(json, AppUpdateInfo::class.java) else null
            }
        }
    } catch (e: Exception) {
        Log.e("VersionCheck", "Exception during version check", e)
        null
    }
}

/**
 * Compares two versions part by part as numbers, so "10" is higher than "9" and "1.10" higher than
 * "1.9"; a missing part counts as 0. Negative when a is lower than b, 0 when equal, else positive.
 */
fun compareVersions(a: String, b: String): Int {
    val left = a.split('.').map { it.trim().toIntOrNull() ?: 0 }
    val right = b.split('.').map { it.trim().toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(left.size, right.size)) {
        val order = left.getOrElse(i) { 0 }.compareTo(right.getOrElse(i) { 0 })
        if (order != 0) return order
    }
    return 0
}
