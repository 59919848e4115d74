/*
 * Trims the per-user disk cache under cacheDir down to DISK_CACHE_MAX_SIZE through CacheTrimmer,
 * holding the context only weakly. It does nothing if the context is gone or the account is null
 * or empty.
 */
package qm_m.qm_a.qm_b.qm_a.startup

import android.content.Context
import com.tencent.qqmini.sdk.core.proxy.ProxyManager
import com.tencent.qqmini.sdk.launcher.core.proxy.MiniAppProxy
import minigame.core.runtime.common.cache.CacheTrimmer
import java.lang.ref.WeakReference

/**
 * 磁盘缓存清理后台任务
 */
class DiskCacheTrimTask(
    private val contextRef: WeakReference<Context>,
    private val cacheDir: String
) : Runnable {

    override fun run() {
        val context = contextRef.get() ?: return
        val userKey = ProxyManager.get(MiniAppProxy::class.java).account ?: ""
        if (userKey.isNotEmpty()) {
            CacheTrimmer.trim(
                context,
                userKey,
                cacheDir,
                DISK_CACHE_MAX_SIZE
            )
        }
    }

    companion object {
        /** 磁盘缓存最大容量 */
        private const val DISK_CACHE_MAX_SIZE = 10 * 1024 * 1024
    }

}
