/*
 * Keeps recent search words as a JSON string list in shared preferences.
 */
package cn.zalvatec.koudai.main.ui.search

import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** Search words kept on the device, newest first, each once, at most [MAX_SIZE]. */
object SearchHistoryManager {
    private const val KEY = "search_history"
    private const val MAX_SIZE = 10
    private val gson = Gson()

    /**
     * Unreadable or absent data yields an empty list.
     */
    fun getSearchHistory(): List<String> = runCatching {
        gson.fromJson<List<String>>(SharedPreferencesUtil.getString(KEY, ""), object : TypeToken<List<String>>() {}.type)
    }.getOrNull().orEmpty()

    fun saveSearchHistory(keyword: String) {
        val word = keyword.trim().takeIf { it.isNotEmpty() } ?: return
        // Moves the word to the front: history [b, a] plus " a " becomes [a, b]; once the list is
        // full, the oldest word falls off.
        SharedPreferencesUtil.putString(KEY, gson.toJson((listOf(word) + (getSearchHistory() - word)).take(MAX_SIZE)))
    }

    fun clearSearchHistory() = SharedPreferencesUtil.remove(KEY)
}
