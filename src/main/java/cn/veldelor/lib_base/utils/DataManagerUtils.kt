/*
 * Manages app files on device storage. It measures and clears the internal and external cache
 * directories, turns byte counts into MB, GB or TB text, keeps an auth code in a fixed file on
 * external storage, and copies single files or whole folder trees. The object holds no state. The
 * cache methods run getFolderSize and deleteDir over context.cacheDir and
 * context.externalCacheDir, and the external directory is used only when storage reports
 * MEDIA_MOUNTED. Most failures come back as false, null or an empty string instead of being
 * thrown.
 */
package cn.veldelor.lib_base.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigDecimal

/**
 * @Description 缓存管理类
 */
object DataManagerUtils {
    /**
     * 清除本应用内部缓存或外部缓存(/data/data/包名/cache, /sdcard/Android/data/包名/cache)
     * @param context
     * @return 是否全部成功
     */
    fun clearAllCache(context: Context): Boolean {
        // The internal cache is always tried, and deleteDir removes the cache directory itself as
        // well as its contents.
        val isInternalDeleteSuccess = deleteDir(context.cacheDir)
        // Starts false, so when external storage is not mounted the method returns false even if
        // the internal delete succeeded.
        var isExternalDeleteSuccess = false
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            isExternalDeleteSuccess = deleteDir(context.externalCacheDir)
        }
        return isInternalDeleteSuccess && isExternalDeleteSuccess
    }

    /**
     * 递归删除目录下的所有文件及子目录
     * @param dir
     */
    fun deleteDir(dir: File?): Boolean {
        // Works depth-first: every child must be deleted before the directory, because File.delete
        // fails on a non-empty directory. The first child that fails stops the walk and returns
        // false, leaving the remaining entries in place.
        return if (dir != null && dir.isDirectory) {
            // dir.list() returns null on an I/O error; that case counts as empty, so deleting dir
            // itself is still tried.
            for (child in dir.list() ?: emptyArray()) {
                val isSuccess = deleteDir(File(dir, child))
                if (!isSuccess) {
                    return false
                }
            }
            dir.delete()
        } else if (dir != null) {
            // A plain file, or a path that does not exist, goes straight to File.delete, which
            // returns false for a missing path.
            dir.delete()
        } else {
            false
        }
    }

    /**
     * 获取文件或文件夹的大小byte
     * @param file
     * @return
     */
    fun getFolderSize(file: File?): Long {
        var size = 0L
        // Only the children of file are summed, recursing into subdirectories. A plain file, null
        // or a directory that cannot be listed gives 0, because listFiles returns null for them.
        file?.listFiles()?.forEach { file ->
            size += if (file.isDirectory) {
                getFolderSize(file)
            } else {
                file.length()
            }
        }
        return size
    }

    /**
     * 获取本应用缓存的总大小
     * @return
     */
    fun getTotalCacheSize(context: Context): String {
        // Uses the same two directories and the same mounted check as clearAllCache, so the
        // reported size covers what that method would delete.
        var cacheSize = getFolderSize(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            cacheSize += getFolderSize(context.externalCacheDir)
        }
        return getFormatSize(cacheSize.toDouble())
    }

    /**
     * 格式化单位
     * @param size
     * @return
     */
    fun getFormatSize(size: Double): String {
        // Divides by 1024 at each step. Example: 1572864 bytes gives 1536 KB, then 1.5 MB, then
        // about 0.0015 GB, so the MB branch returns 1.50MB. Anything below 1 GB, even a few bytes,
        // is shown in MB, such as 0.00MB.
        val kiloByte = size / 1024
        val megaByte = kiloByte / 1024
        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            // The BigDecimal is built from the Double's decimal text and rounded half-up to two
            // places; toPlainString keeps exponent notation out of the result.
            val result = BigDecimal(megaByte.toString())
            return "${result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()}MB"
        } else {
            val teraBytes = gigaByte / 1024
            if (teraBytes < 1) {
                val result = BigDecimal(gigaByte.toString())
                return "${result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()}GB"
            }
            // Every size of 1 TB and above stays in TB, because no larger unit is checked.
            val result = BigDecimal.valueOf(teraBytes)
            return "${result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()}TB"
        }
    }

    /**
     * 将授权码写入SD卡 /auth_code/authCode
     */
    fun writerAuthCode(
        authCode: String
    ) {
        try {
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                // The code goes to auth_code/authCode under the external storage root. mkdirs
                // creates the folder on first use, and FileOutputStream overwrites any earlier
                // code.
                val absolutePath = Environment.getExternalStorageDirectory().path
                val path = "$absolutePath/auth_code/"
                val dir = File(path)
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                val authCodePath = path + "authCode"
                try {
                    val stream = FileOutputStream(authCodePath)
                    // toByteArray encodes as UTF-8 by default, which matches the String(buffer)
                    // decoding in getAuthCode.
                    stream.write(authCode.toByteArray())
                    stream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogCatUtils.d("MyCrashHandler", "saveCrashInfoToFile: ${e.message}")
                }
            }

        } catch (e: Exception) {
            // This outer catch covers failures in the storage lookups and mkdirs. Nothing is
            // rethrown, so callers get no signal of whether the write happened.
            LogCatUtils.e(e.message ?: "")
        }
    }


    /**
     * 获取SD卡中的授权码
     */
    fun getAuthCode(): String? {
        // Returns null when storage is not mounted or the file is missing, an empty string when
        // reading fails, and otherwise the file's contents.
        var authCode: String? = null
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val authCodePath = Environment.getExternalStorageDirectory().path + "/auth_code/authCode"
            val authCodeFile = File(authCodePath)
            if (!authCodeFile.exists()) {
                return null
            }
            try {
                val fileInputStream = FileInputStream(authCodeFile)
                // The buffer is sized to the file length, so the whole code is read with a single
                // read call.
                val buffer = ByteArray(authCodeFile.length().toInt())
                fileInputStream.read(buffer)
                fileInputStream.close()
                authCode = String(buffer)
            } catch (e: Exception) {
                e.printStackTrace()
                authCode = ""
            }
        }
        return authCode
    }

    /**
     * 复制单个文件
     *
     * @param oldPathName
     * String 原文件路径 如：c:/fqf.txt
     * @param newPathName
     * String 复制后路径 如：f:/fqf.txt
     * @return boolean
     */
    fun copyFile(oldPathName: String, newPathName: String): Boolean {
        try {
            val oldFile = File(oldPathName)
            val newFile = File(newPathName)
            // The destination is created before the source checks run, so it exists even when a
            // check below returns false.
            if (!newFile.exists()) newFile.createNewFile()
            // The source must exist, be a regular file and be readable. Each failed check logs its
            // own message and returns false without copying.
            if (!oldFile.exists()) {
                LogCatUtils.e("--Method--", "copyFile:  oldFile not exist.")
                return false
            } else if (!oldFile.isFile) {
                LogCatUtils.e("--Method--", "copyFile:  oldFile not file.")
                return false
            } else if (!oldFile.canRead()) {
                LogCatUtils.e("--Method--", "copyFile:  oldFile cannot read.")
                return false
            }
            val fis = FileInputStream(oldPathName) // 读入原文件
            val fos = FileOutputStream(newPathName)
            // Copies in 1024-byte chunks. Writing only byteread bytes keeps a short last chunk
            // from adding leftover buffer data, and read returns -1 at end of file.
            val buffer = ByteArray(1024)
            var byteread: Int
            while (fis.read(buffer).also { byteread = it } != -1) {
                fos.write(buffer, 0, byteread)
            }
            fis.close()
            fos.flush()
            fos.close()
            return true
        } catch (e: Exception) {
            // Any exception, including one from opening either stream, is printed and ends as
            // false.
            e.printStackTrace()
        }
        return false
    }

    /**
     * 复制整个文件夹内容
     *
     * @param oldPath
     * String 原文件路径 如：c:/fqf
     * @param newPath
     * String 复制后路径 如：f:/fqf/ff
     * @return boolean
     */
    fun copyFolder(oldPath: String, newPath: String): Boolean {
        try {
            val newFile = File(newPath)
            // mkdirs also creates missing parent folders; if it fails, nothing is copied.
            if (!newFile.exists()) { //如果文件夹不存在 则建立新文件夹
                val isMkDir = newFile.mkdirs()
                if (!isMkDir) {
                    LogCatUtils.e("--Method--", "copyFolder: cannot create directory.")
                    return false
                }
            }
            // list() returns null when oldPath is not a readable directory. The !! then throws,
            // and the catch below turns that into false.
            val files = File(oldPath).list()
            var temp: File? = null
            for (i in files!!.indices) {
                // A separator is added only when oldPath lacks a trailing one, so both c:/fqf and
                // c:/fqf/ resolve children correctly.
                if (oldPath.endsWith(File.separator)) {
                    temp = File(oldPath + files[i])
                } else {
                    temp = File(oldPath + File.separator + files[i])
                }
                if (temp.isDirectory) { //如果是子文件夹
                    // Recurses with a plain '/' join. The first subfolder that fails stops the
                    // whole copy and returns false, leaving entries already copied in place.
                    if (!copyFolder("$oldPath/${files[i]}", "$newPath/${files[i]}")) {
                        return false
                    }
                } else {
                    if (!temp.exists()) {
                        LogCatUtils.e("--Method--", "copyFolder:  oldFile not exist.")
                        return false
                    } else if (!temp.isFile) {
                        LogCatUtils.e("--Method--", "copyFolder:  oldFile not file.")
                        return false
                    } else if (!temp.canRead()) {
                        LogCatUtils.e("--Method--", "copyFolder:  oldFile cannot read.")
                        return false
                    }

                    val fis = FileInputStream(temp)
                    // Each file keeps its name under newPath, and any existing file with that name
                    // is overwritten.
                    val fos = FileOutputStream(newPath + "/" + temp.name)
                    val buffer = ByteArray(1024)
                    var len: Int
                    while (fis.read(buffer).also { len = it } != -1) {
                        fos.write(buffer, 0, len)
                    }
                    fis.close()
                    fos.flush()
                    fos.close()
                }
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

}
