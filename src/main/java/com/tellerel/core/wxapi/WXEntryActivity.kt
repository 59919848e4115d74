package com.tellerel.core.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tellerel.core.utils.littlegame.wxJsonToOpenSdkLoginInfo
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.qqmini.minigame.manager.MiniGameOpenSdkDataStorage
import com.tencent.qqmini.minigame.opensdk.proxy.IWXRequestListener
import com.tencent.qqmini.minigame.opensdk.proxy.MiniGameOpenSdkProxy
import com.tencent.qqmini.sdk.core.proxy.ProxyManager
import org.json.JSONObject

/** Opened by the WeChat app with its auth answer; hands the login to the login dialog's receiver. */
class WXEntryActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val resp = SendAuth.Resp(intent.extras ?: Bundle())
        // The state saved when the auth request went out. A reply carrying a different state is
        // treated as a failure below.
        val state = MiniGameOpenSdkDataStorage.getString(MiniGameOpenSdkDataStorage.KEY_WX_LOGIN_STATE, null)
        when {
            // Cancel is checked first so it is reported as a cancel rather than an error.
            resp.errCode == SendAuth.Resp.ERR_USER_CANCEL ->
                sendResult { putExtra("intent_key_wx_login_is_cancel", true) }
            resp.errCode != SendAuth.Resp.ERR_OK || resp.state != state ->
                sendResult { putExtra("intent_key_wx_login_msg", "微信授权失败[${resp.errCode}]") }
            // With MyApplication.loginWx set, wxAuth posts the app's own sign-in and finishes this.
            else -> ProxyManager.get(MiniGameOpenSdkProxy::class.java).wxAuth(this, resp.code, object : IWXRequestListener {
                // A null result becomes the string "null" before conversion.
                override fun onRequestSucceed(result: JSONObject?) = sendResult {
                    putExtra("intent_key_wx_login_info", wxJsonToOpenSdkLoginInfo(result.toString()))
                }

                override fun onRequestFailed(code: Int, errorMsg: String?) = sendResult {
                    putExtra("intent_key_wx_login_msg", "微信登录失败[$code-$errorMsg]")
                }
            })
        }
    }

    /**
     * Every result path ends here. The broadcast is limited to this package, and the activity then
     * finishes.
     */
    private fun sendResult(extras: Intent.() -> Unit) {
        sendBroadcast(Intent("mini_game_wx_login_action").setPackage(packageName).apply(extras))
        finish()
    }
}
