package dev.orange.seventyfour.json

import com.google.gson.Gson
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * GETs url off the main thread and parses it as type; null when the fetch or the parse fails.
 */
internal suspend fun <T> fetchJson(url: String, type: Class<T>): T? =
    runCatching { withContext(Dispatchers.IO) { Gson().fromJson(URL(url).readText(), type) } }.getOrNull()
