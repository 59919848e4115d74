/*
 * Handles the result of the sign request sent by the dialog's agree button, moving to the UI
 * thread before it touches the dialog or the game callback. Success dismisses the dialog, stores
 * the agreement as signed for the current account and continues the game. Failure logs and shows a
 * toast, and the dialog is left untouched here.
 */
package qm_m.qm_a.qm_b.qm_a.agreement

import android.app.Activity
import android.content.DialogInterface
import android.widget.Toast
import com.tencent.qqmini.sdk.core.manager.ThreadManager
import com.tencent.qqmini.sdk.core.proxy.ProxyManager
import com.tencent.qqmini.sdk.launcher.core.proxy.AsyncResult
import com.tencent.qqmini.sdk.launcher.core.proxy.MiniAppProxy
import com.tencent.qqmini.sdk.launcher.log.QMLog
import com.tencent.qqmini.sdk.widget.MiniToast
import org.json.JSONObject

/**
 * 签署协议结果回调
 *
 * 协议签署成功后更新本地存储并继续游戏流程，失败时提示用户。
 *
 * @property dialog   协议弹窗对话框引用，签署成功后关闭
 * @property appId    游戏 AppId
 * @property callback 签署完成后的继续回调
 * @property activity Activity 用于显示错误提示
 */
internal class SignResultCallback(
    private val dialog: DialogInterface,
    private val appId: String,
    private val callback: () -> Unit,
    private val activity: Activity
) : AsyncResult {
    override fun onReceiveResult(success: Boolean, result: JSONObject?) {
        ThreadManager.getUIHandler().post(
            Runnable {
                if (success) {
                    dialog.dismiss()
                    val account =
                        ProxyManager.get(MiniAppProxy::class.java).account
                    UserAgreementManager.saveAgreementState(appId, account, true)
                    callback.invoke()
                    return@Runnable
                }

                QMLog.d(
                    UserAgreementManager.TAG,
                    "signMiniGameUserAgreement fail"
                )
                // The game callback is not invoked on failure, so the game waits until a later
                // sign attempt succeeds.
                MiniToast.makeText(activity, "请求失败，请稍候再试", Toast.LENGTH_SHORT).show()
            }
        )
    }
}
