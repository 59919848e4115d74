/*
 * Shows a full-screen login dialog that offers QQ and WeChat authorization, plus quick login when
 * a saved session is still valid. It reports the outcome to a ResultReceiver taken from the extras
 * and fires MiniGameStartupNotify events along the way. The constructor reads the extras, then
 * initView picks the visible buttons from the open-SDK config and cached user info and starts a
 * network task that loads the header GIF. A QQ click registers an activity-result listener, and a
 * WeChat click registers a broadcast receiver and sends an auth request. Close, back, quick login
 * and setup failures end in finishLogin, which notifies the receiver and then calls
 * releaseResources to dismiss and unregister.
 */
package app.openlogin

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.qqmini.minigame.manager.MiniGameOpenSdkDataStorage
import com.tencent.qqmini.minigame.opensdk.OpenSdkLoginManager
import com.tencent.qqmini.minigame.opensdk.R
import com.tencent.qqmini.minigame.opensdk.qq.QQOpenSdkHelper
import com.tencent.qqmini.minigame.opensdk.wx.WXOpenSDKHelper
import com.tencent.qqmini.sdk.core.manager.ActivityResultManager
import com.tencent.qqmini.sdk.core.manager.ThreadManager
import com.tencent.qqmini.sdk.core.proxy.ProxyManager
import com.tencent.qqmini.sdk.launcher.core.proxy.DownloaderProxy
import com.tencent.qqmini.sdk.launcher.core.proxy.MiniAppProxy
import com.tencent.qqmini.sdk.launcher.log.QMLog
import com.tencent.qqmini.sdk.launcher.model.OpenSdkLoginInfo
import com.tencent.qqmini.sdk.launcher.shell.IActivityResultListener
import com.tencent.qqmini.sdk.launcher.utils.DisplayUtil
import com.tencent.qqmini.sdk.utils.MiniGameStartupNotify

import app.gif.GifDrawable
import app.model.LoginUserInfo
import app.ui.LoginUiUtil

import java.io.File
import java.lang.ref.WeakReference

/**
 * 微信qq登录弹窗
 */
class OpenSdkLoginDialog(context: Context, extras: Bundle?) :
    Dialog(context, R.style.MiniGameOpenSdkLoginDialogStyle), View.OnClickListener,
    ConfirmLoginDialog.LoginResultCallback {
    /**
     * setLoading toggles this and loginContainer so that only one of them is visible at a time.
     */
    var loadingContainer: LinearLayout? = null
    /**
     * Set by startWxLogin and unregistered in releaseResources through ownerActivity, which
     * onClick also passes as the registering activity.
     */
    var wxReceiver: BroadcastReceiver? = null
    var loginContainer: View? = null
    /**
     * Holds at most one QQ activity-result listener; each QQ click removes the previous one before
     * adding a new one.
     */
    var qqResultListener: IActivityResultListener? = null
    @JvmField var isWxLoggingIn = false
    /**
     * Shared drawable: initView sets its size, corners and placeholder bitmap, and
     * HeaderDownloadTask later decodes the header GIF into it from a network thread.
     */
    val gifDrawable = GifDrawable()
    /**
     * Cached session from OpenSdkLoginManager storage, loaded in initView and read again when the
     * quick-login button is clicked.
     */
    var loginUserInfo: LoginUserInfo? = null
    var loginReceiver: ResultReceiver? = null
    /**
     * The raw extras, kept so finishLogin can copy them into every result bundle.
     */
    var args: Bundle? = null
    var customInfo: String? = null
    /**
     * Passed to the show and hide notify events; it is 0 when the extras are null or lack the key.
     */
    var loginScene = 0

    init {
        // Touches outside the dialog are ignored, so login ends only through the buttons, back, or
        // a provider result.
        setCanceledOnTouchOutside(false)
        args = extras
        // Stays false when extras is null, which lets initView treat the session as not expired.
        var loginExpired = false
        extras?.apply {
            loginExpired = getBoolean("intent_key_login_expired")
            loginReceiver = getParcelable("intent_key_login_receiver")
            customInfo = getString("mini_customInfo")
            loginScene = getInt("key_open_sdk_login_scene")
        }

        // ownerActivity is set only for an Activity context; without it, every non-close click
        // finishes login with result 4.
        if (context is Activity) {
            ownerActivity = context
        }
        // initView can call finishLogin (and so dismiss) when the config is missing, before the
        // window is sized below.
        initView(context, loginExpired)
        window?.apply {
            // Width and height are set to MATCH_PARENT so the dialog window fills the screen.
            val lp = attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.MATCH_PARENT
            attributes = lp
        }
    }

    /**
     * Only a weak reference to the dialog is held, so the network task does not keep a dismissed
     * dialog alive; both run and the success callback return early if it has been collected.
     */
    class HeaderDownloadTask(dialog: OpenSdkLoginDialog) : Runnable {
        val dialogRef: WeakReference<OpenSdkLoginDialog> = WeakReference(dialog)
        override fun run() {
            val dialog = dialogRef.get() ?: return
            // The GIF is cached under cacheDir; when the file already exists it is decoded
            // directly, with no download.
            val dstFile = File(dialog.context.cacheDir, "qqminigame/minisdkloginheader.gif")
            if (dstFile.exists()) {
                dialog.gifDrawable.decodeFile(dstFile)
            } else {
                // The download writes to the same cache path, so later dialogs take the exists
                // branch; 30000 is the timeout value passed to the downloader.
                ProxyManager.get(DownloaderProxy::class.java).download(
                    "https://assets.example/gameminisdk/packages/minisdkloginheader.gif",
                    null, dstFile.absolutePath, 30000,
                    object : DownloaderProxy.DownloadListener {
                        override fun onDownloadProgress(progress: Float, readLen: Long, totalLen: Long) {
                        }

                        override fun onDownloadSucceed(
                            requestId: Int, filePath: String,
                            downloadResult: DownloaderProxy.DownloadListener.DownloadResult
                        ) {
                            val dialog = dialogRef.get()
                            if (dialog != null) {
                                val dstFile = File(filePath)
                                dialog.gifDrawable.decodeFile(dstFile)
                            }
                        }

                        // On failure the placeholder bitmap set in initView stays on screen.
                        override fun onDownloadFailed(requestId: Int, failedCode: String) {
                            QMLog.e("OpenSdkLoginDialog", "download header bg failed statusCode=$requestId, errorMsg=$failedCode")
                        }

                        override fun onDownloadHeadersReceived(requestId: Int, headers: MutableMap<String, MutableList<String>>?) {

                        }
                    })
            }
        }
    }

    /**
     * Returns true only when the config allows WeChat (isUseOauth or isWxOauth), an API instance
     * exists and sendReq returns true.
     */
    fun startWxLogin(activity: Activity): Boolean {
        val config = MiniGameOpenSdkDataStorage.getOpenSdkConfig()
        if (config != null && (config.isUseOauth || config.isWxOauth)) {
            val wxApi = WXOpenSDKHelper.getWXAPI(activity)
            if (wxApi == null) {
                QMLog.e("OpenSdkLoginDialog", "get tencent is null!")
                MiniGameStartupNotify.callLoginResult(false, customInfo)
                return false
            }
            // The receiver is registered before the request is sent, so a result broadcast that
            // arrives quickly is not lost.
            wxReceiver = WxLoginReceiver(this, activity)
            val wxFilter = IntentFilter("mini_game_wx_login_action")
            // On API 33 and above the flag-taking overload is used with RECEIVER_NOT_EXPORTED, so
            // broadcasts from other apps are not delivered to this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(wxReceiver, wxFilter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                activity.registerReceiver(wxReceiver, wxFilter)
            }
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            // nanoTime makes the state differ per request, for example "qqminigame_sdk_" followed
            // by a long digit string; it is stored through OpenSdkLoginManager before sendReq.
            req.state = "qqminigame_sdk_" + System.nanoTime()
            OpenSdkLoginManager.updateWxLoginState(req.state)
            val ret = wxApi.sendReq(req)
            // The start result is reported whether or not sendReq succeeded; on failure the caller
            // shows a toast and leaves isWxLoggingIn unset.
            MiniGameStartupNotify.callLoginResult(ret, customInfo)
            QMLog.i("OpenSdkLoginDialog", "login wxLoginHandle:$ret")
            return ret
        }
        // Without config the toast appears only in debug builds, but the error is always logged
        // and false is returned.
        if (ProxyManager.get(MiniAppProxy::class.java).isDebugVersion()) {
            LoginUiUtil.showToast(activity, "互联登录未初始化，请调用init初始化")
        }
        QMLog.e("OpenSdkLoginDialog", "互联登录未初始化，请调用init初始化")
        return false
    }

    override fun onClick(v: View) {
        // The close button finishes with result 3, which finishLogin treats as a manual cancel.
        if (v.id == R.id.login_close) {
            finishLogin(null, 3, null)
        } else {
            val activity = ownerActivity
            if (activity != null) {
                var success = true
                // The loading view is shown before the config check, so the button area stays
                // hidden on every QQ path.
                if (v.id == R.id.qq_login_quick || v.id == R.id.qq_login_first) {
                    setLoading(true)
                    val config = MiniGameOpenSdkDataStorage.getOpenSdkConfig()
                    if (config != null && (config.isUseOauth || config.isQqOauth)) {
                        val tencent = QQOpenSdkHelper.getQQApi(activity)
                        if (tencent == null) {
                            QMLog.e("OpenSdkLoginDialog", "get tencent is null!")
                            MiniGameStartupNotify.callLoginResult(false, customInfo)
                            success = false
                        } else {
                            val appId = tencent.appId
                            val uiListener =
                                QqLoginListener(this, activity, appId)
                            val ret = tencent.login(
                                activity,
                                "get_simple_userinfo",
                                uiListener, true
                            )
                            // Any ret of 0 or more counts as started and gets a listener, but
                            // callLoginResult reports true only for ret > 0; for example, ret 0
                            // reports false and still registers the listener.
                            if (ret >= 0) {
                                MiniGameStartupNotify.callLoginResult(ret > 0, customInfo)
                                // The old listener is removed first, so repeated taps do not leave
                                // several listeners registered with ActivityResultManager.
                                qqResultListener?.let {
                                    ActivityResultManager.g().removeActivityResultListener(it)
                                }
                                qqResultListener = QQLoginResultListener(this, uiListener)
                                ActivityResultManager.g().addActivityResultListener(qqResultListener)
                            } else {
                                QMLog.e("OpenSdkLoginDialog", "tencent login result: $ret")
                                success = false
                            }
                        }
                    } else {
                        if (ProxyManager.get(MiniAppProxy::class.java).isDebugVersion()) {
                            LoginUiUtil.showToast(activity, "互联登录未初始化，请调用init初始化")
                        }
                        QMLog.e("OpenSdkLoginDialog", "互联登录未初始化，请调用init初始化")
                        success = false
                    }
                    // The failure toast covers all three QQ failure branches; the click event
                    // below is reported whether or not login started.
                    if (!success) {
                        LoginUiUtil.showToast(activity, "QQ授权登录失败")
                    }
                    // click qq login button
                    MiniGameStartupNotify.onLoginClick(2, customInfo)
                } else if (v.id == R.id.weixin_login_quick || v.id == R.id.weixin_login_first) {
                    // If isWxLoggedIn returns false, a ConfirmLoginDialog is shown with this
                    // dialog as its callback, and loading is not shown yet; onLoginResult
                    // continues only on result 1.
                    if (!LoginUiUtil.isWxLoggedIn(activity)) {
                        val dialog = ConfirmLoginDialog()
                        dialog.setCallback(this)
                        dialog.show(activity.fragmentManager, "")
                    } else {
                        setLoading(true)
                        if (!startWxLogin(activity)) {
                            LoginUiUtil.showToast(activity, "微信授权登录失败")
                        } else {
                            isWxLoggingIn = true
                        }
                    }
                    // click wx login button
                    MiniGameStartupNotify.onLoginClick(1, customInfo)
                } else if (v.id == R.id.quick_login) {
                    val userInfo = loginUserInfo
                    // Quick login needs cached info whose state is still valid; it then passes
                    // result 2 with non-null loginInfo, which finishLogin counts as a success.
                    if (userInfo == null || !userInfo.loginInfo.isValidLoginState()) {
                        LoginUiUtil.showToast(activity, "无法快捷登录，请使用其他登录方式")
                    } else {
                        finishLogin(userInfo.loginInfo, 2, null)
                    }
                    // click quick login button
                    MiniGameStartupNotify.onLoginClick(4, customInfo)
                }
                // 登录流程进行中，弹窗保持显示
            } else {
                finishLogin(null, 4, null)
            }
        }
    }

    fun initView(mContext: Context, loginExpired: Boolean) {
        val config = MiniGameOpenSdkDataStorage.getOpenSdkConfig()
        // A missing config finishes login with result 4 before any content view is set.
        if (config == null) {
            LoginUiUtil.showToast(mContext, "互联登录模块未初始化，请稍后重试。")
            finishLogin(null, 4, null)
            return
        }

        loginUserInfo = OpenSdkLoginManager.getUserInfoFromSp(mContext)
        var showQuickLogin = false
        // Quick login appears only when the cached loginType matches an enabled provider (2 with
        // isQqOauth, 1 with isWxOauth), the state is valid and the session was not flagged
        // expired; for example, type 1 with isWxOauth true but loginExpired true gives false, and
        // any other type gives false.
        loginUserInfo?.let {
            it.loginInfo.apply {
                when (loginType) {
                    2 -> {
                        showQuickLogin = config.isQqOauth
                    }
                    1 -> {
                        showQuickLogin = config.isWxOauth
                    }
                }
                showQuickLogin =
                    showQuickLogin && it.loginInfo.isValidLoginState() && !loginExpired
            }
        }

        setContentView(R.layout.mini_sdk_activity_oauth_login)
        findViewById<ImageView>(R.id.login_close).setOnClickListener(this)
        loadingContainer = findViewById(R.id.loading_container)
        loginContainer = findViewById(R.id.login_container)
        // The drawable is sized to 296x82 dp with a 6 dp radius on all four corner slots, then
        // invalidated so it redraws.
        gifDrawable.apply {
            width = DisplayUtil.dip2px(mContext, 296f)
            height = DisplayUtil.dip2px(mContext, 82f)
            val radius = DisplayUtil.dip2px(mContext, 6f).toFloat()
            this.radius = radius
            corners[0] = radius
            corners[1] = radius
            corners[2] = radius
            corners[3] = radius
            invalidateSelf()
        }

        // 在网络线程中加载头图
        ThreadManager.runNetTask(HeaderDownloadTask(this))

        val imageView = findViewById<ImageView>(R.id.login_header_image)
        // The bundled bitmap appears at once on the main thread until the header task decodes the
        // GIF into the same drawable.
        gifDrawable.bitmap =
            BitmapFactory.decodeResource(
                context.resources, R.drawable.mini_sdk_login_header
            )
        imageView.setImageDrawable(gifDrawable)

        // 快捷登录
        val quickViews = findViewById<View>(R.id.quick_login_container)
        val normalViews = findViewById<View>(R.id.first_login_container)
        val qqLoginBtn: View
        val wxLoginBtn: View
        // The button references come from whichever container is visible, so the listeners and
        // visibility changes below act on the buttons shown.
        if (showQuickLogin) {
            quickViews.visibility = View.VISIBLE
            normalViews.visibility = View.GONE
            qqLoginBtn = quickViews.findViewById(R.id.qq_login_quick)
            wxLoginBtn = quickViews.findViewById(R.id.weixin_login_quick)
            LoginUiUtil.showQuickLogin(mContext, quickViews, loginUserInfo)
            quickViews.findViewById<View>(R.id.quick_login).setOnClickListener(this)
        } else {
            quickViews.visibility = View.GONE
            normalViews.visibility = View.VISIBLE
            qqLoginBtn = normalViews.findViewById(R.id.qq_login_first)
            wxLoginBtn = normalViews.findViewById(R.id.weixin_login_first)
        }
        qqLoginBtn.setOnClickListener(this)
        wxLoginBtn.setOnClickListener(this)

        // 没有可用的授权方式时直接结束登录
        if (!config.isQqOauth && !config.isWxOauth) {
            // The layout and listeners are already in place here; this path reports result 4 and
            // releases.
            finishLogin(null, 4, null)
            return
        } else {
            // With QQ hidden, the WeChat button's margins are zeroed so it sits alone without the
            // spacing meant for the pair.
            if (!config.isQqOauth) {
                qqLoginBtn.visibility = View.GONE
                val layoutParams = wxLoginBtn.layoutParams
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    layoutParams.setMargins(0, 0, 0, 0)
                }
            }
            if (!config.isWxOauth) {
                wxLoginBtn.visibility = View.GONE
            }
        }

        val titleView = findViewById<TextView>(R.id.login_title)
        // The title changes only for an expired session; otherwise the layout's own text stays.
        if (loginExpired) {
            titleView.text = "登录过期，请重新登录"
        }
    }

    /**
     * The hide event fires on every dismiss, including the one releaseResources triggers.
     */
    override fun dismiss() {
        super.dismiss()
        MiniGameStartupNotify.onOpenSdkLoginHide(loginScene, customInfo)
    }

    /**
     * Dismisses first, then unregisters; unregistering needs ownerActivity, and a throw from
     * unregisterReceiver (such as when the receiver is already unregistered by an earlier call) is
     * logged and ignored.
     */
    fun releaseResources() {
        dismiss()
        wxReceiver?.let {
            ownerActivity?.let { activity ->
                try {
                    activity.unregisterReceiver(it)
                } catch (e: Throwable) {
                    QMLog.e("OpenSdkLoginDialog", "unregisterReceiver throw:", e)
                }
            }
        }
        // The fields are not cleared, so a later call removes the same listener again.
        qqResultListener?.let {
            ActivityResultManager.g().removeActivityResultListener(it)
        }
    }

    /**
     * Only result 1 from the confirm dialog finishes login; any other result leaves this dialog
     * open.
     */
    override fun onLoginResult(loginInfo: OpenSdkLoginInfo?, result: Int, errorMsg: String?) {
        if (result == 1) {
            finishLogin(loginInfo, result, errorMsg)
        }
    }

    fun setLoading(loading: Boolean) {
        loadingContainer?.visibility = if (loading) View.VISIBLE else View.GONE
        loginContainer?.visibility = if (loading) View.GONE else View.VISIBLE
    }

    fun finishLogin(loginInfo: OpenSdkLoginInfo?, result: Int, errorMsg: String?) {
        // Success depends only on a non-null loginInfo, not on result; key_is_cancel is true only
        // for result 3.
        val isSuccess = loginInfo != null
        val bundle = Bundle()
        bundle.putBoolean(
            "key_is_cancel",
            result == 3
        )
        if (isSuccess) {
            bundle.putParcelable("KEY_OPENSDKINFO", loginInfo)
        }

        // Entries from the original extras, when there are any, are copied last, so a key in args
        // with the same name overwrites "key_is_cancel" or "KEY_OPENSDKINFO" set above.
        args?.let { bundle.putAll(it) }
        // The receiver gets isSuccess and the bundle before any notify event fires.
        OpenSdkLoginManager.callReceiver(loginReceiver, isSuccess, bundle)

        // Result 3 with null info is a manual cancel; any other null-info result, such as 4, is
        // reported as a failure with errorMsg, which may be null.
        if (loginInfo == null) {
            if (result == 3) {
                // login dialog manual cancel callback
                MiniGameStartupNotify.onLoginCancelManual(2, customInfo)
            } else {
                // open sdk login failed callback
                MiniGameStartupNotify.onLoginFailed(1, errorMsg, customInfo)
            }
        } else {
            // open sdk login success callback
            MiniGameStartupNotify.onLoginSuccess(1, customInfo)
        }
        // Every finishLogin ends here, dismissing the dialog and unregistering the WeChat receiver
        // and QQ listener.
        releaseResources()
    }

    companion object {
        // 设置isWxLoggingIn
        @JvmStatic
        fun setWxLoggingIn(dialog: OpenSdkLoginDialog, loginPending: Boolean): Boolean {
            // Returns the value it stores so callers can use it in an expression; @JvmStatic lets
            // Java call it as a static method.
            dialog.isWxLoggingIn = loginPending
            return loginPending
        }
    }

    override fun onBackPressed() {
        // Back finishes as a manual cancel with result 3 instead of calling super, so the receiver
        // is always notified.
        finishLogin(null, 3, "onBackPressed")
    }

    override fun show() {
        // The show event is reported after the dialog is on screen, paired with the hide event in
        // dismiss.
        super.show()
        MiniGameStartupNotify.onOpenSdkLoginShow(loginScene, customInfo)
    }
}
