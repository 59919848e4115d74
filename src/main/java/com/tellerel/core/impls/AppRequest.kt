package com.tellerel.core.impls

import com.tellerel.core.R
import com.tellerel.core.beans.WXBean
import com.tencent.qqmini.sdk.core.manager.ThreadManager
import com.tencent.qqmini.sdk.launcher.AppLoaderFactory
import com.tencent.qqmini.sdk.launcher.log.QMLog
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object AppRequest {
    private const val TAG = "AppRequest"

    /**
     * Asks the app's backend to exchange a WeChat auth code for a login. The reply is handed to
     * the block on the main thread; a network failure is handed over with errcode "-1".
     */
    fun wxLogin(code: String, block: WXBean.() -> Unit) {
        // The path is appended as it is, so the backend URL resource has to end with the
        // separator.
        val url = AppLoaderFactory.g().context.getString(R.string.app_backend_url) +
                "wxLogin?code=" + URLEncoder.encode(code, "UTF-8")
        ThreadManager.runNetTask {
            val bean = try {
                val conn = URL(url).openConnection() as HttpURLConnection
                conn.connectTimeout = 10000
                conn.readTimeout = 10000
                // disconnect runs even when reading or parsing fails. An HTTP error status throws
                // from inputStream and ends up as errcode "-1".
                val json = try {
                    JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
                } finally {
                    conn.disconnect()
                }
                // Fields absent from the reply stay null, and other values are turned into
                // strings.
                WXBean(
                    json.opt("errcode")?.toString(), json.opt("errmsg")?.toString(),
                    json.opt("access_token")?.toString(),
                    if (json.has("expires_in")) json.optLong("expires_in") else null,
                    json.opt("openid")?.toString()
                )
            } catch (e: Exception) {
                QMLog.e(TAG, "wxLogin request failed", e)
                WXBean(errcode = "-1", errmsg = e.toString())
            }
            // The block always runs on the UI thread, for a reply and for a failure alike.
            ThreadManager.getUIHandler().post { bean.block() }
        }
    }
}
