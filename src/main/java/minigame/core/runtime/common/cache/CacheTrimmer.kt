package minigame.core.runtime.common.cache

import android.content.Context
import java.io.File

/**
 * 按账号清理磁盘缓存
 */
object CacheTrimmer {

    /**
     * 将 [dir]/[userKey] 下的缓存文件删减到不超过 [maxBytes]，最旧的文件先删；相对路径的 [dir] 位于应用缓存目录下。
     */
    fun trim(context: Context, userKey: String, dir: String, maxBytes: Int) {
        val base = File(dir).let { if (it.isAbsolute) it else File(context.cacheDir, dir) }
        // Sorted oldest first by modification time. A missing user folder yields no files, so
        // nothing is deleted.
        val files = File(base, userKey).walkTopDown().filter { it.isFile }.sortedBy { it.lastModified() }
        var total = files.sumOf { it.length() }
        for (file in files) {
            if (total <= maxBytes) {
                return
            }
            val size = file.length()
            // A file that cannot be deleted stays in the total, so newer files are deleted in its
            // place.
            if (file.delete()) {
                total -= size
            }
        }
    }
}
