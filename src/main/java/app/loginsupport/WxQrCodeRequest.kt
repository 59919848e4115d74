package app.loginsupport

import com.tencent.qqmini.minigame.opensdk.wx.WXOpenSDKHelper

/**
 * The request for the signing values of a WeChat QR-code login: the configured WeChat app id.
 */
class WxQrCodeRequest {
    /**
     * Read once when the request is created, and may be null.
     */
    val appId: String? = WXOpenSDKHelper.getAppId()
}
