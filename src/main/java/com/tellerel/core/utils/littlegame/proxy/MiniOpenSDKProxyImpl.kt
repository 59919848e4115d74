/*
 * Answers the mini-game SDK's WeChat auth callback by exchanging the code through
 * AppRequest.wxLogin, where an empty errcode means success. When the app-level loginWx flag is
 * set, success posts the returned bean on the wxLogin event channel and closes the calling
 * activity. Otherwise the reply is repackaged as JSON for the listener.
 */
package com.tellerel.core.utils.littlegame.proxy

import android.app.Activity
import android.content.Context
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tellerel.core.MyApplication
import com.tellerel.core.beans.WXBean
import com.tellerel.core.impls.AppRequest
import com.tellerel.core.utils.littlegame.WX_AUTH_KEY_ACCESS_TOKEN
import com.tellerel.core.utils.littlegame.WX_AUTH_KEY_EXPIRES_IN
import com.tellerel.core.utils.littlegame.WX_AUTH_KEY_OPEN_ID
import com.tellerel.core.utils.toast
import com.tencent.qqmini.minigame.opensdk.proxy.IWXRequestListener
import com.tencent.qqmini.minigame.opensdk.proxy.MiniGameOpenSdkProxy
import org.json.JSONObject

class MiniOpenSDKProxyImpl: MiniGameOpenSdkProxy {

    override fun wxAuth(context: Context, code: String, listener: IWXRequestListener?) {
        if (MyApplication.loginWx){
            // Cleared before the request, so each time the flag is set, only one auth reply takes
            // the app-login path.
            MyApplication.loginWx = false
            AppRequest.wxLogin(code){
                if (errcode.isNullOrEmpty()){
                    if (context is Activity){
                        LiveEventBus.get<WXBean>("wxLogin").post(this)
                        context.finish()
                    }
                }else{
                    listener?.onRequestFailed(-100090, "request call on failure code: " + errcode + ", errorMsg:" + errmsg);
                    toast("登录请求频繁，请稍后登录")
                }
            }
        }else{
            AppRequest.wxLogin(code){
                if (errcode.isNullOrEmpty()){
                    // These keys match the ones wxJsonToOpenSdkLoginInfo reads, so this JSON can
                    // be turned into login info.
                    listener?.onRequestSucceed(JSONObject().put(WX_AUTH_KEY_ACCESS_TOKEN, access_token)
                        .put(WX_AUTH_KEY_EXPIRES_IN, expires_in).put(WX_AUTH_KEY_OPEN_ID, openid))
                }else{
                    listener?.onRequestFailed(-100090, "request call on failure code: " + errcode + ", errorMsg:" + errmsg);
                }
            }
        }
    }


    override fun wxRefreshToken(
        context: Context,
        listener: IWXRequestListener?
    ) {

    }
}
