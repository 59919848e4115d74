/*
 * Requests the signed values needed to start a QR login and passes them on for the dialog, running
 * on a network thread started from WxQrLoginDialog. The request goes out through
 * LoginUiUtil.requestQrCode only when the stored open SDK config exists and has isUseOauth or
 * isWxOauth set. A complete reply posts an auth call to the UI handler, with the dialog as the
 * last argument. Every other outcome ends through WxQrLoginDialog.notifyResultAndFinish with state
 * 4, which reports to the callback and dismisses the dialog.
 */
package app.openlogin

import com.tencent.mm.opensdk.diffdev.a.a
import com.tencent.qqmini.minigame.manager.MiniGameOpenSdkDataStorage
import com.tencent.qqmini.minigame.opensdk.config.OpenSdkConfig
import com.tencent.qqmini.sdk.core.manager.ThreadManager
import com.tencent.qqmini.sdk.core.proxy.ProxyManager
import com.tencent.qqmini.sdk.launcher.core.proxy.AsyncResult
import com.tencent.qqmini.sdk.launcher.core.proxy.MiniAppProxy
import com.tencent.qqmini.sdk.launcher.log.QMLog

import app.ui.LoginUiUtil
import app.loginsupport.WxQrCodeRequest

import org.json.JSONObject

class QrCodeFetchTask(val dialog: WxQrLoginDialog) : Runnable {
    override fun run() {
        val openSdkConfig: OpenSdkConfig? =
            MiniGameOpenSdkDataStorage.getOpenSdkConfig()
        // A missing config, or one with both flags false, skips the request and falls through to
        // the not-initialized failure below.
        if (openSdkConfig != null && (openSdkConfig.isUseOauth || openSdkConfig.isWxOauth)) {
            LoginUiUtil.requestQrCode(WxQrCodeRequest(), object : AsyncResult {
                override fun onReceiveResult(isSuccess: Boolean, result: JSONObject?) {
                    QMLog.d(TAG, "getQrCode isSuccess:$isSuccess, result:$result")
                    if (!isSuccess) {
                        LoginUiUtil.showToast(dialog.context, "二维码code请求失败")
                        WxQrLoginDialog.notifyResultAndFinish(
                            dialog, null, 4,
                            "二维码code请求失败"
                        )
                    } else {
                        // optString with a null fallback gives null for an absent key, so the
                        // check below treats missing and empty values the same way.
                        val nonceStr = result!!.optString("nonce_str", null)
                        val timestamp = result.optString("timestamp", null)
                        val signature = result.optString("signature", null)
                        QMLog.d(
                            TAG,
                            "getQrCode nonceStr:$nonceStr, timestamp:$timestamp, signature:$signature"
                        )
                        if (!nonceStr.isNullOrEmpty() && !timestamp.isNullOrEmpty() && !signature.isNullOrEmpty()) {
                            // The auth call is posted to the UI handler because this callback may
                            // arrive on another thread. The return after it stops the failure
                            // report below from also firing.
                            ThreadManager.getUIHandler().post(Runnable {
                                a()
                                    .auth(
                                        openSdkConfig.wxOpenAppId,
                                        "snsapi_userinfo",
                                        nonceStr,
                                        timestamp,
                                        signature,
                                        dialog
                                    )
                            })
                            return
                        }
                        WxQrLoginDialog.notifyResultAndFinish(
                            dialog, null, 4,
                            "二维码code结果异常"
                        )
                    }
                }
            })
            // The request finishes asynchronously, so returning here stops the not-initialized
            // failure from being reported alongside it.
            return
        }
        val proxy: MiniAppProxy = ProxyManager.get(MiniAppProxy::class.java)
        // Only debug builds show the toast. The error log and the failure result happen in every
        // build.
        if (proxy.isDebugVersion) {
            LoginUiUtil.showToast(dialog.activity, "互联登录未初始化，请调用init初始化")
        }
        QMLog.e(TAG, "互联登录未初始化，请调用init初始化")
        WxQrLoginDialog.notifyResultAndFinish(
            dialog,
            null,
            4,
            "互联登录未初始化，请调用init初始化"
        )
    }

    companion object {
        private const val TAG: String = "WxQRCodeLoginDialog"
    }
}
