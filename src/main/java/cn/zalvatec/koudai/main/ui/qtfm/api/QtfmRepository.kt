/*
 * Wraps each endpoint of the QtfmApiService in a suspend function that moves to Dispatchers.IO,
 * makes one call, and returns the response's data only when response.isSuccess. When the server
 * reports failure or the call throws, it logs and returns null, so callers get the same null for
 * both cases. The ranking shortcuts all go through getRanking. getTagList builds on getAttributes,
 * and getProgramAudioUrl hands the stream payload to selectBestAudioUrl. The only state is the
 * apiService built once per instance, and no call order is required.
 */
package cn.zalvatec.koudai.main.ui.qtfm.api

import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.main.ui.qingting.model.QingtingRankingItem
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmAttribute
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmAttributeValue
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmProgram
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmProgramStreamResponse
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmSearchChannelLive
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmSearchChannelOnDemand
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmSearchPodcaster
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmSearchProgram
import cn.veldelor.lib_base.net.QtfmRetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * QTFM Repository - 蜻蜓FM API 数据仓库（协程版）
 * 
 */

class QtfmRepository {

    /**
     * Built once when the repository is created, from the shared QtfmRetrofitClient.qtfmRetrofit;
     * every fetch method below sends its request through this one instance.
     */
    internal val apiService: QtfmApiService = QtfmRetrofitClient.qtfmRetrofit.create(QtfmApiService::class.java)

    /** 榜单类型 */
    enum class RankingType(val value: String) {
        // Each constant's value string is what gets sent to the API as the ranking type; for
        // example, HOT sends "hot".
        GROWTH("growth"),
        NEW("new"),
        HOT("hot"),
        HOTSALE("hotsale"),
        CHANNELLIVE("channellive")
    }

    /**
     * Passes type.value, categoryId, page and pagesize, in that order, to apiService.getRanking.
     * Callers that give only a type get page 1 with 30 items and a null categoryId.
     */
    suspend fun getRanking(
        type: RankingType,
        categoryId: String? = null,
        page: Int = 1,
        pagesize: Int = 30
    ): List<QingtingRankingItem>? = withContext(Dispatchers.IO) {
        // SocketTimeoutException and UnknownHostException are subclasses of java.io.IOException,
        // so they must be caught before the IOException clause or their own log messages would
        // never be reached. The same catch order is used in every method that calls apiService
        // directly.
        try {
            val response = apiService.getRanking(type.value, categoryId, page, pagesize)
            // A successful response whose data is null also yields null, which callers cannot tell
            // apart from a failure. A server-reported failure is logged here at warning level.
            if (response.isSuccess) response.data
            else {
                LogCatUtils.w("QtfmRepository", "getRanking failed: errcode=${response.errcode}, errmsg=${response.errmsg}")
                null
            }
        } catch (e: HttpException) { LogCatUtils.e("QtfmRepository", "getRanking HTTP error: ${e.code()}", e); null }
        catch (e: SocketTimeoutException) { LogCatUtils.e("QtfmRepository", "getRanking timeout", e); null }
        catch (e: UnknownHostException) { LogCatUtils.e("QtfmRepository", "getRanking network error", e); null }
        catch (e: java.io.IOException) { LogCatUtils.e("QtfmRepository", "getRanking IO error: ${e.message}", e); null }
        catch (e: Exception) { LogCatUtils.e("QtfmRepository", "getRanking error: ${e.message}", e); null }
    }

    /**
     * Each shortcut fixes the RankingType and keeps the defaults of page 1 and pagesize 30; only
     * the HOT and HOTSALE shortcuts pass a categoryId through.
     */
    suspend fun getGrowthRanking(): List<QingtingRankingItem>? = getRanking(RankingType.GROWTH)

    suspend fun getNewRanking(): List<QingtingRankingItem>? = getRanking(RankingType.NEW)

    suspend fun getHotRanking(categoryId: String? = null): List<QingtingRankingItem>? = getRanking(RankingType.HOT, categoryId)

    suspend fun getHotSaleRanking(categoryId: String? = null): List<QingtingRankingItem>? = getRanking(RankingType.HOTSALE, categoryId)

    suspend fun getChannelLiveRanking(): List<QingtingRankingItem>? = getRanking(RankingType.CHANNELLIVE)

    /**
     * Takes a page number but no page size. A server-reported failure is logged at error level
     * rather than warning.
     */
    suspend fun getChannelOnDemandRecommends(channelId: Long, page: Int = 1): List<QtfmChannelOnDemand>? = withContext(Dispatchers.IO) {
        try {
            val response = apiService.getChannelOnDemandRecommends(channelId, page)
            if (response.isSuccess) response.data else {
                LogCatUtils.e("QtfmRepository", "getChannelOnDemandRecommends failed: errcode=${response.errcode}, errmsg=${response.errmsg}")
                null
            }
        } catch (e: HttpException) { LogCatUtils.e("QtfmRepository", "getChannelOnDemandRecommends HTTP error: ${e.code()}", e); null }
        catch (e: SocketTimeoutException) { LogCatUtils.e("QtfmRepository", "getChannelOnDemandRecommends timeout", e); null }
        catch (e: UnknownHostException) { LogCatUtils.e("QtfmRepository", "getChannelOnDemandRecommends network error", e); null }
        catch (e: java.io.IOException) { LogCatUtils.e("QtfmRepository", "getChannelOnDemandRecommends IO error: ${e.message}", e); null }
        catch (e: Exception) { LogCatUtils.e("QtfmRepository", "getChannelOnDemandRecommends error: ${e.message}", e); null }
    }

    suspend fun getBatchChannelOnDemands(channelIds: List<Long>): Map<String, QtfmChannelOnDemand>? = withContext(Dispatchers.IO) {
        try {
            // The IDs are joined in the given order with commas and no spaces; for example, [101,
            // 202] becomes "101,202". Duplicates are not removed.
            val commaSplit = channelIds.joinToString(",")
            val response = apiService.getBatchChannelOnDemands(commaSplit)
            // Unlike most methods here, this one checks data for null explicitly, so a success
            // flag with no map is logged as a failure as well. The result map is keyed by String,
            // not by the Long IDs that were passed in.
            if (response.isSuccess && response.data != null) response.data
            else {
                LogCatUtils.w("QtfmRepository", "getBatchChannelOnDemands failed: errcode=${response.errcode}, errmsg=${response.errmsg}")
                null
            }
        } catch (e: HttpException) { LogCatUtils.e("QtfmRepository", "getBatchChannelOnDemands HTTP error: ${e.code()}", e); null }
        catch (e: SocketTimeoutException) { LogCatUtils.e("QtfmRepository", "getBatchChannelOnDemands timeout", e); null }
        catch (e: UnknownHostException) { LogCatUtils.e("QtfmRepository", "getBatchChannelOnDemands network error", e); null }
        catch (e: java.io.IOException) { LogCatUtils.e("QtfmRepository", "getBatchChannelOnDemands IO error: ${e.message}", e); null }
        catch (e: Exception) { LogCatUtils.e("QtfmRepository", "getBatchChannelOnDemands error: ${e.message}", e); null }
    }

    /**
     * The keyword is forwarded unchanged, with no trimming or empty check. A null categoryId is
     * passed through as null.
     */
    suspend fun searchChannelOnDemand(keyword: String, page: Int = 1, categoryId: String? = null): List<QtfmSearchChannelOnDemand>? = withContext(Dispatchers.IO) {
        try {
            // The search type is left at its default, channel_ondemand.
            val response = apiService.searchChannelOnDemand(keyword, page = page, categoryId = categoryId)
            if (response.isSuccess) response.data else {
                LogCatUtils.e("QtfmRepository", "searchChannelOnDemand failed: errcode=${response.errcode}, errmsg=${response.errmsg}")
                null
            }
        } catch (e: HttpException) { LogCatUtils.e("QtfmRepository", "searchChannelOnDemand HTTP error: ${e.code()}", e); null }
        catch (e: SocketTimeoutException) { LogCatUtils.e("QtfmRepository", "searchChannelOnDemand timeout", e); null }
        catch (e: UnknownHostException) { LogCatUtils.e("QtfmRepository", "searchChannelOnDemand network error", e); null }
        catch (e: java.io.IOException) { LogCatUtils.e("QtfmRepository", "searchChannelOnDemand IO error: ${e.message}", e); null }
        catch (e: Exception) { LogCatUtils.e("QtfmRepository", "searchChannelOnDemand error: ${e.message}", e); null }
    }

    /**
     * Takes no parameters. It returns the raw hot-word strings in whatever order the server sends
     * them.
     */
    suspend fun getSearchHotwords(): List<String>? = withContext(Dispatchers.IO) {
        try {
            val response = apiService.getSearchHotwords()
            if (response.isSuccess) response.data else {
                LogCatUtils.e("QtfmRepository", "getSearchHotwords failed: errcode=${response.errcode}, errmsg=${response.errmsg}")
                null
            }
        } catch (e: HttpException) { LogCatUtils.e("QtfmRepository", "getSearchHotwords HTTP error: ${e.code()}", e); null }
        catch (e: SocketTimeoutException) { LogCatUtils.e("QtfmRepository", "getSearchHotwords timeout", e); null }
        catch (e: UnknownHostException) { LogCatUtils.e("QtfmRepository", "getSearchHotwords network error", e); null }
        catch (e: java.io.IOException) { LogCatUtils.e("QtfmRepository", "getSearchHotwords IO error: ${e.message}", e); null }
        catch (e: Exception) { LogCatUtils.e("QtfmRepository", "getSearchHotwords error: ${e.message}", e); null }
    }

    /**
     * The keyword, page and categoryId are forwarded unchanged, passed by name just as in
     * searchChannelOnDemand.
     */
    suspend fun searchProgram(keyword: String, page: Int = 1, categoryId: String? = null): List<QtfmSearchProgram>? = withContext(Dispatchers.IO) {
        try {
            val response = apiService.searchProgram(keyword, page = page, categoryId = categoryId)
            if (response.isSuccess) response.data
            else {
                LogCatUtils.w("QtfmRepository", "searchProgram failed: errcode=${response.errcode}, errmsg=${response.errmsg}")
                null
            }
        } catch (e: HttpException) { LogCatUtils.e("QtfmRepository", "searchProgram HTTP error: ${e.code()}", e); null }
        catch (e: SocketTimeoutException) { LogCatUtils.e("QtfmRepository", "searchProgram timeout", e); null }
        catch (e: UnknownHostException) { LogCatUtils.e("QtfmRepository", "searchProgram network error", e); null }
        catch (e: java.io.IOException) { LogCatUtils.e("QtfmRepository", "searchProgram IO error: ${e.message}", e); null }
        catch (e: Exception) { LogCatUtils.e("QtfmRepository", "searchProgram error: ${e.message}", e); null }
    }

    /**
     * Unlike the program and on-demand searches, this one has no categoryId filter.
     */
    suspend fun searchChannelLive(keyword: String, page: Int = 1): List<QtfmSearchChannelLive>? = withContext(Dispatchers.IO) {
        try {
            val response = apiService.searchChannelLive(keyword, page = page)
            if (response.isSuccess) response.data
            else {
                LogCatUtils.w("QtfmRepository", "searchChannelLive failed: errcode=${response.errcode}, errmsg=${response.errmsg}")
                null
            }
        } catch (e: HttpException) { LogCatUtils.e("QtfmRepository", "searchChannelLive HTTP error: ${e.code()}", e); null }
        catch (e: SocketTimeoutException) { LogCatUtils.e("QtfmRepository", "searchChannelLive timeout", e); null }
        catch (e: UnknownHostException) { LogCatUtils.e("QtfmRepository", "searchChannelLive network error", e); null }
        catch (e: java.io.IOException) { LogCatUtils.e("QtfmRepository", "searchChannelLive IO error: ${e.message}", e); null }
        catch (e: Exception) { LogCatUtils.e("QtfmRepository", "searchChannelLive error: ${e.message}", e); null }
    }

    /**
     * Takes only a keyword and a page, like searchChannelLive.
     */
    suspend fun searchPodcaster(keyword: String, page: Int = 1): List<QtfmSearchPodcaster>? = withContext(Dispatchers.IO) {
        try {
            val response = apiService.searchPodcaster(keyword, page = page)
            if (response.isSuccess) response.data
            else {
                LogCatUtils.w("QtfmRepository", "searchPodcaster failed: errcode=${response.errcode}, errmsg=${response.errmsg}")
                null
            }
        } catch (e: HttpException) { LogCatUtils.e("QtfmRepository", "searchPodcaster HTTP error: ${e.code()}", e); null }
        catch (e: SocketTimeoutException) { LogCatUtils.e("QtfmRepository", "searchPodcaster timeout", e); null }
        catch (e: UnknownHostException) { LogCatUtils.e("QtfmRepository", "searchPodcaster network error", e); null }
        catch (e: java.io.IOException) { LogCatUtils.e("QtfmRepository", "searchPodcaster IO error: ${e.message}", e); null }
        catch (e: Exception) { LogCatUtils.e("QtfmRepository", "searchPodcaster error: ${e.message}", e); null }
    }

    /**
     * Here categoryId is an Int, while the ranking and search methods take it as a nullable
     * String.
     */
    suspend fun getAttributes(categoryId: Int): List<QtfmAttribute>? = withContext(Dispatchers.IO) {
        try {
            val response = apiService.getAttributes(categoryId)
            if (response.isSuccess) response.data
            else {
                LogCatUtils.w("QtfmRepository", "getAttributes failed: errcode=${response.errcode}, errmsg=${response.errmsg}")
                null
            }
        } catch (e: HttpException) { LogCatUtils.e("QtfmRepository", "getAttributes HTTP error: ${e.code()}", e); null }
        catch (e: SocketTimeoutException) { LogCatUtils.e("QtfmRepository", "getAttributes timeout", e); null }
        catch (e: UnknownHostException) { LogCatUtils.e("QtfmRepository", "getAttributes network error", e); null }
        catch (e: java.io.IOException) { LogCatUtils.e("QtfmRepository", "getAttributes IO error: ${e.message}", e); null }
        catch (e: Exception) { LogCatUtils.e("QtfmRepository", "getAttributes error: ${e.message}", e); null }
    }

    /**
     * Delegates to getAttributes, which already switches to IO and catches its own network errors.
     * The catch here therefore only guards the flattening step below.
     */
    suspend fun getTagList(categoryId: Int): List<QtfmAttributeValue>? = withContext(Dispatchers.IO) {
        try {
            val attributes = getAttributes(categoryId)
            // Returns null both when getAttributes fails and when it returns an empty list, so an
            // empty list never comes back from this early exit.
            if (attributes.isNullOrEmpty()) return@withContext null
            val allTags = mutableListOf<QtfmAttributeValue>()
            for (attr in attributes) {
                // Attributes whose values list is null are skipped. The tags keep attribute order
                // and then value order, and duplicates are kept; for example, A=[x, y], B=null,
                // C=[z] gives [x, y, z].
                attr.values?.let { values -> for (value in values) { allTags.add(value) } }
            }
            // If every attribute has a null values list, the result is an empty list rather than
            // null.
            allTags
        } catch (e: Exception) { LogCatUtils.e("QtfmRepository", "getTagList error: ${e.message}", e); null }
    }

    /**
     * A null format or type is forwarded unchanged. The result is a single chosen URL, not the
     * whole stream response.
     */
    suspend fun getProgramAudioUrl(channelId: Long, programId: Long, format: String? = null, type: String? = null): String? = withContext(Dispatchers.IO) {
        try {
            val response = apiService.getProgramAudioStream(channelId, programId, format, type)
            // If the call succeeds but data is null, selectBestAudioUrl receives null and returns
            // null.
            if (response.isSuccess) selectBestAudioUrl(response.data)
            else {
                LogCatUtils.w("QtfmRepository", "getProgramAudioUrl failed: errcode=${response.errcode}, errmsg=${response.errmsg}")
                null
            }
        } catch (e: HttpException) { LogCatUtils.e("QtfmRepository", "getProgramAudioUrl HTTP error: ${e.code()}", e); null }
        catch (e: SocketTimeoutException) { LogCatUtils.e("QtfmRepository", "getProgramAudioUrl timeout", e); null }
        catch (e: UnknownHostException) { LogCatUtils.e("QtfmRepository", "getProgramAudioUrl network error", e); null }
        catch (e: java.io.IOException) { LogCatUtils.e("QtfmRepository", "getProgramAudioUrl IO error: ${e.message}", e); null }
        catch (e: Exception) { LogCatUtils.e("QtfmRepository", "getProgramAudioUrl error: ${e.message}", e); null }
    }

    /**
     * Returns a single channel object rather than a list; a server-reported failure is logged at
     * error level.
     */
    suspend fun getChannelOnDemandDetail(channelId: Long): QtfmChannelOnDemand? = withContext(Dispatchers.IO) {
        try {
            val response = apiService.getChannelOnDemandDetail(channelId)
            if (response.isSuccess) response.data
            else {
                LogCatUtils.e("QtfmRepository", "getChannelOnDemandDetail failed: errcode=${response.errcode}, errmsg=${response.errmsg}")
                null
            }
        } catch (e: HttpException) { LogCatUtils.e("QtfmRepository", "getChannelOnDemandDetail HTTP error: ${e.code()}", e); null }
        catch (e: SocketTimeoutException) { LogCatUtils.e("QtfmRepository", "getChannelOnDemandDetail timeout", e); null }
        catch (e: UnknownHostException) { LogCatUtils.e("QtfmRepository", "getChannelOnDemandDetail network error", e); null }
        catch (e: java.io.IOException) { LogCatUtils.e("QtfmRepository", "getChannelOnDemandDetail IO error: ${e.message}", e); null }
        catch (e: Exception) { LogCatUtils.e("QtfmRepository", "getChannelOnDemandDetail error: ${e.message}", e); null }
    }

    /**
     * The defaults are page 1 and pagesize 30. programId and order are optional and forwarded
     * unchanged when null.
     */
    suspend fun getChannelOnDemandPrograms(channelId: Long, page: Int = 1, pagesize: Int = 30, programId: Long? = null, order: String? = null): List<QtfmProgram>? = withContext(Dispatchers.IO) {
        try {
            val response = apiService.getChannelOnDemandPrograms(channelId, page, pagesize, programId, order)
            if (response.isSuccess) response.data
            else {
                LogCatUtils.w("QtfmRepository", "getChannelOnDemandPrograms failed: errcode=${response.errcode}, errmsg=${response.errmsg}")
                null
            }
        } catch (e: HttpException) { LogCatUtils.e("QtfmRepository", "getChannelOnDemandPrograms HTTP error: ${e.code()}", e); null }
        catch (e: SocketTimeoutException) { LogCatUtils.e("QtfmRepository", "getChannelOnDemandPrograms timeout", e); null }
        catch (e: UnknownHostException) { LogCatUtils.e("QtfmRepository", "getChannelOnDemandPrograms network error", e); null }
        catch (e: java.io.IOException) { LogCatUtils.e("QtfmRepository", "getChannelOnDemandPrograms IO error: ${e.message}", e); null }
        catch (e: Exception) { LogCatUtils.e("QtfmRepository", "getChannelOnDemandPrograms error: ${e.message}", e); null }
    }

    suspend fun getChannelOnDemands(page: Int = 1, pagesize: Int = 30, categoryId: String? = null, podcasterId: String? = null, attrIds: List<Int>? = null, vipType: String? = null, order: String? = null): List<QtfmChannelOnDemand>? = withContext(Dispatchers.IO) {
        try {
            // attrIds is joined with commas, for example [3, 7] becomes "3,7". A null list stays
            // null instead of being joined.
            val response = apiService.getChannelOnDemands(page, pagesize, categoryId, podcasterId, attrIds?.joinToString(","), vipType, order)
            if (response.isSuccess) response.data
            else {
                LogCatUtils.w("QtfmRepository", "getChannelOnDemands failed: errcode=${response.errcode}, errmsg=${response.errmsg}")
                null
            }
        } catch (e: HttpException) { LogCatUtils.e("QtfmRepository", "getChannelOnDemands HTTP error: ${e.code()}", e); null }
        catch (e: SocketTimeoutException) { LogCatUtils.e("QtfmRepository", "getChannelOnDemands timeout", e); null }
        catch (e: UnknownHostException) { LogCatUtils.e("QtfmRepository", "getChannelOnDemands network error", e); null }
        catch (e: java.io.IOException) { LogCatUtils.e("QtfmRepository", "getChannelOnDemands IO error: ${e.message}", e); null }
        catch (e: Exception) { LogCatUtils.e("QtfmRepository", "getChannelOnDemands error: ${e.message}", e); null }
    }

    /**
     * Returns an epoch-millisecond time at which a fetched audio URL should be treated as expired.
     * The expire value is read in one of three ways depending on its size.
     */
    internal fun computeAudioUrlExpireAt(expire: Int?): Long {
        val now = System.currentTimeMillis()
        val expiresAtMs = when {
            // A missing or non-positive expire falls back to ten minutes from now, which is 600000
            // ms.
            expire == null || expire <= 0 -> now + 10 * 60 * 1000L
            // Values above one billion are taken as an absolute Unix time in seconds; for example,
            // 1700000000 becomes 1700000000000 ms. Multiplying by 1000L makes the result a Long,
            // so it cannot overflow Int.
            expire > 1_000_000_000 -> expire * 1000L
            else -> now + expire * 1000L
        }
        // One minute is taken off so the URL counts as expired before the real deadline. For
        // example, a null expire gives now + 600000 - 60000 = now + 540000.
        val safetyWindowMs = 60 * 1000L
        // The result is never earlier than now. For example, a relative expire of 30 gives now +
        // 30000 - 60000, which is clamped to now.
        return (expiresAtMs - safetyWindowMs).coerceAtLeast(now)
    }

    /**
     * Returns null when the stream is null, when it has no editions, or when no edition has a URL.
     */
    internal fun selectBestAudioUrl(stream: QtfmProgramStreamResponse?): String? {
        val editions = stream?.editions ?: emptyList()
        // Picks the edition with the highest bitrate, counting a null bitrate as 0. On a tie,
        // maxByOrNull keeps the first such edition in list order.
        val byBitrate = editions.maxByOrNull { it.bitrate ?: 0 }
        // If the highest-bitrate edition has null or empty urls, it falls back to the first
        // edition in list order that has any URL, ignoring bitrate. For example, [64 kbps with
        // [a], 128 kbps with []] yields a.
        return byBitrate?.urls?.firstOrNull() ?: editions.firstOrNull { !it.urls.isNullOrEmpty() }?.urls?.firstOrNull()
    }
}
