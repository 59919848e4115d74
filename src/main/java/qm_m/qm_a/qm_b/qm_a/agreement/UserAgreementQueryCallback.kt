package qm_m.qm_a.qm_b.qm_a.agreement

import com.tencent.qqmini.sdk.launcher.core.proxy.AsyncResult
import org.json.JSONArray
import org.json.JSONObject

/**
 * 用户协议查询回调
 *
 * 将服务端返回的协议 JSON 转为 [UserAgreementData] 交给 [listener]；失败时为 null。
 */
class UserAgreementQueryCallback(
    private val listener: (Boolean, UserAgreementData?) -> Unit
) : AsyncResult {
    override fun onReceiveResult(success: Boolean, result: JSONObject?) {
        // A failed or empty answer reports false with no data, never a partial result.
        if (!success || result == null) {
            listener.invoke(false, null)
            return
        }
        // A missing links array gives an empty list instead of failing.
        val links = result.optJSONArray(KEY_LINKS) ?: JSONArray()
        // Each links entry must be a JSON object, since getJSONObject throws otherwise.
        val linkInfos = (0 until links.length()).map { i ->
            val link = links.getJSONObject(i)
            // A missing text or url is read as an empty string.
            AgreementLinkItem(link.optString(KEY_TEXT), link.optString(KEY_URL))
        }
        // Absent fields default to false or the empty string, so success does not mean every field
        // was sent.
        listener.invoke(
            true,
            UserAgreementData(
                result.optBoolean(KEY_COMPULSORY),
                result.optString(KEY_APP_ID),
                result.optString(KEY_VERSION),
                result.optBoolean(KEY_SIGNED),
                result.optString(KEY_TITLE),
                result.optString(KEY_TEXT),
                linkInfos
            )
        )
    }

    companion object {
        /** 协议查询应答的字段；links 为 {text, url} 数组 */
        const val KEY_APP_ID = "appId"
        const val KEY_VERSION = "version"
        const val KEY_COMPULSORY = "compulsory"
        const val KEY_SIGNED = "signed"
        const val KEY_TITLE = "title"
        const val KEY_TEXT = "text"
        const val KEY_URL = "url"
        const val KEY_LINKS = "links"
    }
}
