/*
 * Converts a WeChat authorization JSON reply into an OpenSdkLoginInfo, filling app id, login type,
 * expiry and pay credentials from whichever keys are present.
 */
package com.tellerel.core.utils.littlegame

import android.util.Log
import com.tencent.qqmini.minigame.opensdk.wx.WXOpenSDKHelper
import com.tencent.qqmini.sdk.launcher.model.OpenSdkLoginInfo
import org.json.JSONObject

// access_token接口调用凭证
const val WX_AUTH_KEY_ACCESS_TOKEN = "access_token"

// expires_in过期时间，单位秒
const val WX_AUTH_KEY_EXPIRES_IN = "expires_in"

// openid授权用户唯⼀标识
const val WX_AUTH_KEY_OPEN_ID = "openid"


fun wxJsonToOpenSdkLoginInfo(json: String): OpenSdkLoginInfo {
    val loginInfo = OpenSdkLoginInfo()
    try {
        val jsonObject = JSONObject(json)
        loginInfo.appId = WXOpenSDKHelper.getAppId()
        loginInfo.loginType = 1
        if (jsonObject.has(WX_AUTH_KEY_EXPIRES_IN)) {
            val expiresIn = jsonObject.optLong(WX_AUTH_KEY_EXPIRES_IN)
            // expires_in is in seconds and becomes an absolute millisecond time, so 7200 gives now
            // plus 7,200,000 ms.
            loginInfo.expiresTime = System.currentTimeMillis() + expiresIn * 1000
        }
        if (jsonObject.has(WX_AUTH_KEY_ACCESS_TOKEN)) {
            val accessToken = jsonObject.optString(WX_AUTH_KEY_ACCESS_TOKEN)
            loginInfo.payOpenKey = accessToken
            loginInfo.payAccessToken = accessToken
        }
        if (jsonObject.has(WX_AUTH_KEY_OPEN_ID)) {
            loginInfo.payOpenId = jsonObject.optString(WX_AUTH_KEY_OPEN_ID)
        }
    } catch (t: Exception) {
        // On malformed JSON the error is logged and an object with only its defaults is returned;
        // a later failure keeps the fields already set.
        Log.e("TAG", "fromJson: failed.", t)
    }
    return loginInfo
}
