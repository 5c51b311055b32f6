/*
 * Wraps the AlbumApiService calls so that callers get plain results instead of exceptions. Each
 * method runs its request through NetworkRequest.execute and turns any Exception into a failure
 * value. Add and remove report true or false, while status and list return what execute yields, or
 * null when it throws.
 */
package cn.zalvatec.koudai.main.ui.player.api

import cn.veldelor.lib_base.net.NetworkRequest
import cn.veldelor.lib_base.net.RetrofitClient

class AlbumRepository {
    private val apiService = RetrofitClient.retrofit.create(AlbumApiService::class.java)
    suspend fun addToBookshelf(albumId: String): Boolean {
        return try {
            // The returned value is ignored, so true only means that execute finished without
            // throwing.
            NetworkRequest.execute { apiService.addToBookshelf(albumId) }
            true
        } catch (e: Exception) {
            false
        }
    }

    suspend fun checkBookshelfStatus(albumId: String): Boolean? {
        return try {
            // Callers must tell null (the call threw) apart from false (the reported state).
            NetworkRequest.execute { apiService.checkBookshelfStatus(albumId) }
        } catch (e: Exception) {
            null // 返回null表示检查失败
        }
    }

    suspend fun getBookshelfList(): List<String>? {
        return try {
            NetworkRequest.execute { apiService.getBookshelfList() }
        } catch (e: Exception) {
            null // 返回null表示请求失败
        }
    }

    suspend fun removeFromBookshelf(albumId: String): Boolean {
        return try {
            NetworkRequest.execute { apiService.removeFromBookshelf(albumId) }
            true
        } catch (e: Exception) {
            false
        }
    }
}
