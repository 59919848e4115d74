package com.tellerel.core.utils.littlegame.proxy

import com.tencent.qqmini.sdk.core.manager.ThreadManager
import com.tencent.qqmini.sdk.launcher.core.proxy.DownloaderProxy
import com.tencent.qqmini.sdk.launcher.log.QMLog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger

class DownloaderProxyImpl : DownloaderProxy {
    private val TAG = "DownloaderProxyImpl"
    /**
     * Ids start at 1 and are unique within one instance. Header, failure and success callbacks
     * carry the id.
     */
    private val requestIds = AtomicInteger()

    override fun download(
        url: String, headers: Map<String, String>?, filePath: String, timeout: Int,
        listener: DownloaderProxy.DownloadListener
    ): Boolean {
        val requestId = requestIds.incrementAndGet()
        ThreadManager.runNetTask {
            val file = File(filePath)
            try {
                val conn = URL(url).openConnection() as HttpURLConnection
                // The same timeout applies to connecting and to each read, in milliseconds. For
                // HttpURLConnection, 0 means no limit.
                conn.connectTimeout = timeout
                conn.readTimeout = timeout
                headers?.forEach { (k, v) -> conn.setRequestProperty(k, v) }
                try {
                    // Any status other than 200 fails with the status code as the message, and the
                    // target file is not touched.
                    if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                        listener.onDownloadFailed(requestId, conn.responseCode.toString())
                        return@runNetTask
                    }
                    listener.onDownloadHeadersReceived(requestId, conn.headerFields)
                    // This is -1 when the server sends no length, and progress then stays 0.
                    val total = conn.contentLengthLong
                    file.parentFile?.mkdirs()
                    conn.inputStream.use { input ->
                        file.outputStream().use { output ->
                            val buf = ByteArray(8192)
                            var read = 0L
                            while (true) {
                                val n = input.read(buf)
                                if (n < 0) break
                                output.write(buf, 0, n)
                                read += n
                                // The fraction runs from 0 to 1. Example: 4096 of 16384 bytes
                                // gives 0.25.
                                listener.onDownloadProgress(if (total > 0) read.toFloat() / total else 0f, read, total)
                            }
                        }
                    }
                } finally {
                    conn.disconnect()
                }
                // Reported only after both streams are closed and the connection is dropped.
                listener.onDownloadSucceed(requestId, filePath, DownloaderProxy.DownloadListener.DownloadResult())
            } catch (e: Exception) {
                QMLog.e(TAG, "download $url failed", e)
                // A partial file would later be taken for a cached one.
                file.delete()
                listener.onDownloadFailed(requestId, e.toString())
            }
        }
        // Always true, because the request is only queued; the outcome reaches the listener alone.
        return true
    }
}
