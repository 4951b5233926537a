package com.ralnevia.util

import android.util.Log
import com.ralnevia.model.AppUpdateInfo
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

suspend fun fetchAppUpdateInfo(enableHeader: Boolean = false): AppUpdateInfo? {
    return try {
        // execute() blocks the thread, so the call runs on the IO dispatcher.
        withContext(Dispatchers.IO) {
            val client = OkHttpClient()
            val reqBuilder = Request.Builder()
                .url("https://shop.example/cdn/shop/t/34/assets/mydata.json")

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
