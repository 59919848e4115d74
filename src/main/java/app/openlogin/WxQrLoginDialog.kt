/*
 * Hosts a QR login dialog. Creating its view starts QrCodeFetchTask, and as OAuthListener the
 * dialog shows the received code image, shows a confirm hint once the code is scanned, and when
 * auth finishes exchanges the auth code through MiniGameOpenSdkProxy.wxAuth. Results go to a
 * weakly held LoginCallback using the state codes at the bottom. The loginFinished flag ties
 * result reporting to dismissal: any dismissal or cancel that happens before a result is reported
 * becomes state 3.
 */
package app.openlogin

import android.app.DialogFragment
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.diffdev.OAuthListener
import com.tencent.qqmini.minigame.opensdk.R
import com.tencent.qqmini.minigame.opensdk.proxy.IWXRequestListener
import com.tencent.qqmini.minigame.opensdk.proxy.MiniGameOpenSdkProxy
import com.tellerel.core.utils.littlegame.wxJsonToOpenSdkLoginInfo
import com.tencent.qqmini.sdk.core.manager.ThreadManager
import com.tencent.qqmini.sdk.core.proxy.ProxyManager
import com.tencent.qqmini.sdk.launcher.log.QMLog
import com.tencent.qqmini.sdk.launcher.model.OpenSdkLoginInfo

import java.lang.ref.WeakReference

import app.ui.LoginUiUtil
import app.thread.ThreadUtil

import org.json.JSONObject

class WxQrLoginDialog : DialogFragment(), OAuthListener {
    var titleText: TextView? = null
    var titleLeftIcon: ImageView? = null
    var centerImage: ImageView? = null
    var centerText: TextView? = null

    /**
     * Held weakly, so the dialog does not keep the caller alive. Once the callback is collected,
     * results are dropped without notice.
     */
    var callbackRef: WeakReference<LoginCallback>? = null
    /**
     * Set to true by each path that reports a result. reportCancelIfPending reads it so that no
     * cancel report follows.
     */
    var loginFinished: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, com.tencent.qqmini.minigame.R.style.MiniGameQRCodeDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView =
            inflater?.inflate(R.layout.mini_game_automotive_qrcode_dialog, container, false)
        titleText =
            rootView?.findViewById<TextView?>(com.tencent.qqmini.minigame.R.id.qrcode_dialog_title)
        titleLeftIcon =
            rootView?.findViewById(com.tencent.qqmini.minigame.R.id.qrcode_dialog_title_left_icon)
        centerImage =
            rootView?.findViewById(com.tencent.qqmini.minigame.R.id.qrcode_dialog_center_image_view)
        centerText =
            rootView?.findViewById(com.tencent.qqmini.minigame.R.id.qrcode_dialog_center_text)
        titleText?.text = "微信授权登录"

        titleLeftIcon?.let { backButton ->
            backButton.setImageResource(R.drawable.mini_sdk_back_arrow_black)
            backButton.visibility = View.VISIBLE
            // loginFinished is still false here, so this dismissal reaches the dismiss override
            // and reports state 3.
            backButton.setOnClickListener {
                dismissOnMainThread()
            }
        }

        // The fetch runs on a network thread, and every later step comes back through this
        // dialog's listener methods or notifyResultAndFinish. Each call to onCreateView starts a
        // new fetch.
        ThreadManager.runNetTask(
            QrCodeFetchTask(this)
        )
        return rootView
    }

    override fun onQrcodeScanned() {
        centerText?.text = "请在手机上确认授权登录"
        centerText?.visibility = View.VISIBLE
    }

    override fun onAuthFinish(errCode: OAuthErrCode?, authCode: String?) {
        val proxy: MiniGameOpenSdkProxy? =
            ProxyManager.get(MiniGameOpenSdkProxy::class.java)
        // A null errCode gives a null code, which also counts as failure, and the message then
        // shows null in brackets. A missing proxy fails the same way.
        if (proxy == null || errCode?.code != 0) {
            LoginUiUtil.showToast(context, "微信授权失败[${errCode?.code}]")
            callbackRef?.get()
                ?.onLoginResult(null, 4, "微信授权失败[${errCode?.code}]")
            // The flag is set before dismissing, so the dismiss override does not add a cancel
            // report after this failure.
            loginFinished = true
            dismissOnMainThread()
            return
        }

        proxy.wxAuth(context, authCode, object : IWXRequestListener {
            override fun onRequestSucceed(result: JSONObject?) {
                // A null result becomes an empty string, so only a missing result takes this
                // branch. An empty JSON object still reaches the parser.
                val loginResult = result?.toString() ?: ""
                if (loginResult.isEmpty()) {
                    LoginUiUtil.showToast(context, "微信登录失败")
                    QMLog.e(TAG, "onRequestSucceed result invalid loginResult$loginResult")
                    notifyResultAndFinish(
                        this@WxQrLoginDialog, null, 4,
                        "微信登录失败，结果为空"
                    )
                    return
                }
                // Any throwable from the conversion becomes a state 4 result. A null info returned
                // without an exception is still reported with state 1.
                try {
                    val info: OpenSdkLoginInfo? =
                        wxJsonToOpenSdkLoginInfo(loginResult)
                    notifyResultAndFinish(this@WxQrLoginDialog, info, 1, null)
                    LoginUiUtil.showToast(context, "微信登录成功")
                } catch (t: Throwable) {
                    QMLog.e(TAG, "handle wx auth result throw:", t)
                    LoginUiUtil.showToast(context, "微信登录失败")
                    notifyResultAndFinish(this@WxQrLoginDialog, null, 4, "微信登录失败，结果处理异常")
                }
            }

            override fun onRequestFailed(code: Int, errorMsg: String?) {
                LoginUiUtil.showToast(context, "微信登录失败[${code}-${errorMsg}]")
                QMLog.e(TAG, "onRequestFailed code$code, errorMsg:$errorMsg")
                notifyResultAndFinish(
                    this@WxQrLoginDialog, null, 4,
                    "微信登录失败[${code}-${errorMsg}]"
                )
            }
        })
    }

    override fun onAuthGotQrcode(qrLink: String?, data: ByteArray?) {
        // When the bytes do not decode, the bitmap is null and setImageBitmap clears the image
        // view.
        val bitmap: Bitmap? = BitmapFactory.decodeByteArray(data, 0, data?.size ?: 0)
        centerImage?.setImageBitmap(bitmap)
    }

    fun dismissOnMainThread() {
        // Off the main thread, the method reposts itself to the UI handler and runs again there.
        // On the main thread, it skips dismissal when the activity is null, destroyed or
        // finishing, and in that case no cancel is reported either.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            activity?.let {
                if (!it.isDestroyed && !it.isFinishing) {
                    dismissAllowingStateLoss()
                }
            }
        } else {
            ThreadUtil.uiHandler.post { dismissOnMainThread() }
        }
    }

    /**
     * Any dismissal before a result has been reported, such as the back icon, reports cancel
     * (state 3). The back key and a touch outside cancel the dialog without calling dismiss(), so
     * onCancel reports them.
     */
    private fun reportCancelIfPending() {
        if (!loginFinished) {
            callbackRef?.get()?.onLoginResult(null, 3, "取消登录")
        }
    }

    override fun onCancel(dialog: DialogInterface?) {
        reportCancelIfPending()
        super.onCancel(dialog)
    }

    override fun dismiss() {
        reportCancelIfPending()
        super.dismiss()
    }

    override fun dismissAllowingStateLoss() {
        reportCancelIfPending()
        super.dismissAllowingStateLoss()
    }

    companion object {
        private const val TAG: String = "WxQRCodeLoginDialog"

        @JvmStatic
        fun notifyResultAndFinish(
            dialog: WxQrLoginDialog,
            loginInfo: OpenSdkLoginInfo?,
            state: Int,
            message: String?
        ) {
            // Order matters here. The callback runs first and then the flag is set, so the
            // dismissal that follows reaches reportCancelIfPending with loginFinished true and
            // reports nothing more.
            dialog.callbackRef?.get()?.onLoginResult(loginInfo, state, message)
            dialog.loginFinished = true
            dialog.dismissOnMainThread()
        }
    }

    // state: 1 = success, 3 = cancelled, 4 = failed
    interface LoginCallback {
        /**
         * loginInfo is non-null only on the state 1 path, and even there it is null if the
         * converter returns null.
         */
        fun onLoginResult(loginInfo: OpenSdkLoginInfo?, state: Int, message: String?)
    }
}
