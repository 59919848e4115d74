package login

import support.idle
import support.await
import support.answerFromWeChat
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import android.os.ResultReceiver
import android.util.Base64
import android.view.View
import android.widget.TextView
import app.openlogin.LoginDialogFragment
import app.openlogin.LogoutDialog
import app.openlogin.OpenSdkLoginDialog
import com.tellerel.core.server.AppBackendServer
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.qqmini.minigame.manager.MiniGameOpenSdkDataStorage
import com.tencent.qqmini.minigame.opensdk.OpenSdkLoginManager
import com.tencent.qqmini.minigame.opensdk.R
import com.tencent.qqmini.minigame.opensdk.config.OpenSdkConfig
import com.tencent.qqmini.minigame.opensdk.wx.WXOpenSDKHelper
import com.tencent.qqmini.sdk.core.manager.ActivityResultManager
import com.tencent.qqmini.sdk.core.proxy.ProxyManager
import com.tencent.qqmini.sdk.launcher.core.proxy.DownloaderProxy
import com.tencent.qqmini.sdk.launcher.model.MiniAppInfo
import com.tencent.qqmini.sdk.launcher.model.OpenSdkLoginInfo
import com.tencent.tauth.Tencent
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class LoginDialogTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<Activity>
    private lateinit var activity: Activity
    /**
     * ResultReceiver(null) calls onReceiveResult on whatever thread sends, so the list must
     * tolerate writes off the test thread while await polls it.
     */
    private val results = CopyOnWriteArrayList<Bundle>()
    private val opened = mutableListOf<OpenSdkLoginDialog>()
    /**
     * These bytes serve both as the cached header file and as every downloaded one.
     */
    private val gif = Base64.decode("R0lGODlhAQABAIAAAAAAAP///yH5BAAAAAAALAAAAAABAAEAAAICRAEAOw==", 0)

    @Before
    fun setUp() {
        // The stored user is static across tests. Clear it so the quick login panel starts hidden
        // unless a test stores one.
        OpenSdkLoginManager.logout(app)
        // Remove any cached header, so each test decides whether the header comes from cache or
        // download.
        File(app.cacheDir, "qqminigame/minisdkloginheader.gif").delete()
        controller = Robolectric.buildActivity(Activity::class.java).setup()
        activity = controller.get()
    }

    @After
    fun tearDown() = opened.forEach { it.releaseResources() } // drops their activity-result listeners

    private fun install(pkg: String) =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg })

    private fun qqInfo(valid: Boolean = true) = OpenSdkLoginInfo().apply {
        loginType = 2; payOpenId = "qq-open"; payAccessToken = "at"
        // A valid login expires in one hour. An invalid one expired a millisecond ago.
        expiresTime = System.currentTimeMillis() + if (valid) 3600_000 else -1
    }

    /**
     * With a null receiver, this stores the info as the signed-in user, the same way a finished
     * login does.
     */
    private fun store(info: OpenSdkLoginInfo) =
        OpenSdkLoginManager.callReceiver(null, true, Bundle().apply { putParcelable("KEY_OPENSDKINFO", info) })

    private fun open(expired: Boolean = false): OpenSdkLoginDialog {
        val fragment = LoginDialogFragment()
        fragment.loginArgs = Bundle().apply {
            putBoolean("intent_key_login_expired", expired)
            putParcelable("intent_key_login_receiver", object : ResultReceiver(null) {
                override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
                    results.add(resultData)
                }
            })
        }
        fragment.show(activity.fragmentManager, "login")
        idle()
        // Tracked so tearDown can release every dialog a test opened.
        return fragment.loginDialog.also { opened.add(it) }
    }

    private fun OpenSdkLoginDialog.view(id: Int) = findViewById<View>(id)
    private fun OpenSdkLoginDialog.click(id: Int) = view(id).performClick().also { idle() }
    /**
     * single() fails if more than one result was sent, so a login must end exactly once.
     */
    private fun awaitResult(): Bundle = results.also { await { it.isNotEmpty() } }.single()
    private fun Bundle.info() = getParcelable<OpenSdkLoginInfo>("KEY_OPENSDKINFO")

    @Test
    fun qqLogin_answerFromQqAppEndsLoginWithInfo() {
        install(Tencent.QQ_PACKAGE)
        val dialog = open()
        dialog.click(R.id.qq_login_first)
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Tencent.QQ_PACKAGE, asked.intent.`package`)
        // The loading view replaces the buttons while the QQ app's answer is pending.
        assertEquals(View.VISIBLE, dialog.view(R.id.loading_container).visibility)

        val answer = JSONObject().put("openid", "qq-open").put("pay_token", "pt").put("access_token", "at")
            .put("expires_time", System.currentTimeMillis() + 3600_000)
        ActivityResultManager.g().notifyActivityResult(asked.requestCode, Activity.RESULT_OK,
            Intent().putExtra(Tencent.EXTRA_RESPONSE, answer.toString()))

        val result = awaitResult()
        assertFalse(result.getBoolean("key_is_cancel"))
        assertEquals(2, result.info()!!.loginType)
        assertEquals("qq-open", result.info()!!.payOpenId)
        await { !dialog.isShowing }
        assertEquals("qq-open", OpenSdkLoginManager.getUserInfoFromSp(app)!!.loginInfo.payOpenId)
    }

    @Test
    fun qqLogin_absentAppToasts_cancelBringsButtonsBack_errorToasts() {
        val dialog = open()
        dialog.click(R.id.qq_login_first)
        // With no QQ app installed, the click only toasts and starts nothing.
        assertEquals("QQ授权登录失败", ShadowToast.getTextOfLatestToast())

        install(Tencent.QQ_PACKAGE)
        dialog.click(R.id.qq_login_first)
        ActivityResultManager.g().notifyActivityResult(
            shadowOf(activity).nextStartedActivityForResult.requestCode, Activity.RESULT_CANCELED, null)
        assertEquals(View.GONE, dialog.view(R.id.loading_container).visibility)
        assertEquals(View.VISIBLE, dialog.view(R.id.login_container).visibility)

        dialog.click(R.id.qq_login_first)
        ActivityResultManager.g().notifyActivityResult(shadowOf(activity).nextStartedActivityForResult.requestCode,
            Activity.RESULT_OK, Intent().putExtra(Tencent.EXTRA_ERROR_CODE, 110))
        idle()
        assertEquals("QQ登录失败", ShadowToast.getTextOfLatestToast())
        assertTrue(results.isEmpty())
        assertTrue(dialog.isShowing)
    }

    @Test
    fun wxLogin_answerToWXEntryActivityExchangedThroughBackendEndsLogin() {
        install(WXOpenSDKHelper.WX_PACKAGE)
        val backend = AppBackendServer.start(app.getString(com.tellerel.core.R.string.app_backend_url))
        try {
            val dialog = open()
            dialog.click(R.id.weixin_login_first)
            val sent = shadowOf(activity).nextStartedActivity
            assertEquals(WXOpenSDKHelper.WX_PACKAGE, sent.`package`)
            assertTrue(dialog.isWxLoggingIn)

            // The state echoed back must be the one sent to WeChat, or the answer is rejected.
            val entry = answerFromWeChat(SendAuth.Resp.ERR_OK, "wx-code-1", sent.getStringExtra("state"))
            val info = awaitResult().info()!!
            assertEquals(1, info.loginType)
            assertTrue(info.payOpenId.startsWith("o"))
            assertTrue(info.isValidLoginState)
            assertTrue(entry.isFinishing)
            assertFalse(dialog.isWxLoggingIn)
            assertFalse(dialog.isShowing)
        } finally {
            backend.stop(0)
        }
    }

    @Test
    fun wxAnswer_cancelOrForeignStateEndsNoLogin() {
        install(WXOpenSDKHelper.WX_PACKAGE)
        val sent = CopyOnWriteArrayList<Intent>()
        activity.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { sent.add(intent) }
        }, IntentFilter("mini_game_wx_login_action"), Context.RECEIVER_NOT_EXPORTED)
        val dialog = open()
        dialog.click(R.id.weixin_login_first)
        val state = shadowOf(activity).nextStartedActivity.getStringExtra("state")

        assertTrue(answerFromWeChat(SendAuth.Resp.ERR_USER_CANCEL, null, state).isFinishing)
        idle()
        assertTrue(sent.single().getBooleanExtra("intent_key_wx_login_is_cancel", false))
        assertFalse(dialog.isWxLoggingIn)

        // A state the dialog never sent fails even with ERR_OK. The message carries that code,
        // [0].
        assertTrue(answerFromWeChat(SendAuth.Resp.ERR_OK, "wx-code-2", "qqminigame_sdk_1").isFinishing)
        idle()
        assertEquals("微信授权失败[0]", sent[1].getStringExtra("intent_key_wx_login_msg"))
        assertTrue(results.isEmpty())
        assertTrue(dialog.isShowing)
    }

    @Test
    fun wxLogin_stillFlagged1200msAfterResumeIsCleared() {
        install(WXOpenSDKHelper.WX_PACKAGE)
        val dialog = open()
        dialog.click(R.id.weixin_login_first)
        controller.pause().resume()
        // The logging-in flag survives 1100 ms after resume and is gone by 1200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertTrue(dialog.isWxLoggingIn)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertFalse(dialog.isWxLoggingIn)
    }

    @Test
    fun quickLogin_endsLoginWithStoredUser_invalidOneRefused() {
        store(qqInfo())
        val dialog = open()
        assertEquals(View.VISIBLE, dialog.view(R.id.quick_login_container).visibility)
        assertEquals(View.GONE, dialog.view(R.id.first_login_container).visibility)
        assertEquals("QQ qq-open", (dialog.view(R.id.login_user_account) as TextView).text.toString())

        val stored = dialog.loginUserInfo!!.loginInfo
        val expiresTime = stored.expiresTime
        // Expiry is checked again on click, not only when the dialog opened.
        stored.expiresTime = System.currentTimeMillis() - 1 // expired while the dialog is open
        dialog.click(R.id.quick_login)
        assertEquals("无法快捷登录，请使用其他登录方式", ShadowToast.getTextOfLatestToast())
        assertTrue(results.isEmpty())

        stored.expiresTime = expiresTime
        dialog.click(R.id.quick_login)
        assertEquals("qq-open", awaitResult().info()!!.payOpenId)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun quickLoginPanel_hiddenForExpiredMarkInvalidStateOrChannelOff() {
        store(qqInfo())
        val expired = open(expired = true)
        assertEquals(View.GONE, expired.view(R.id.quick_login_container).visibility)
        assertEquals("登录过期，请重新登录", (expired.view(R.id.login_title) as TextView).text.toString())

        store(qqInfo(valid = false))
        assertEquals(View.GONE, open().view(R.id.quick_login_container).visibility)

        store(qqInfo())
        // A config with only a WeChat app id turns the QQ channel off. This hides both the QQ
        // button and a stored QQ user's quick login.
        MiniGameOpenSdkDataStorage.initOpenSdkConfig(OpenSdkConfig.Builder().setWxOpenAppId("wx1").build(app))
        val qqOff = open()
        assertEquals(View.GONE, qqOff.view(R.id.quick_login_container).visibility)
        assertEquals(View.GONE, qqOff.view(R.id.qq_login_first).visibility)
        assertEquals(View.VISIBLE, qqOff.view(R.id.weixin_login_first).visibility)
    }

    @Test
    fun closeAndBackCancel_withoutExtrasToo_noConfigFails() {
        val closed = open()
        closed.click(R.id.login_close)
        assertTrue(awaitResult().getBoolean("key_is_cancel"))
        assertFalse(closed.isShowing)

        results.clear()
        val back = open()
        back.onBackPressed()
        assertTrue(awaitResult().getBoolean("key_is_cancel"))
        assertFalse(back.isShowing)

        val noExtras = LoginDialogFragment()
        // With no login args there is no receiver. Closing must still dismiss the dialog.
        noExtras.show(activity.fragmentManager, "bare")
        idle()
        noExtras.loginDialog.click(R.id.login_close)
        assertFalse(noExtras.loginDialog.isShowing)

        results.clear()
        // With no config, the dialog fails as soon as it opens: not a cancel, and no info.
        MiniGameOpenSdkDataStorage.clear()
        MiniGameOpenSdkDataStorage.cachedConfig = null
        open()
        val failed = awaitResult()
        assertFalse(failed.getBoolean("key_is_cancel"))
        assertNull(failed.info())
    }

    @Test
    fun header_bundledBitmapAtOnce_cachedGifDecoded_elseDownloaded() {
        val cached = File(app.cacheDir, "qqminigame/minisdkloginheader.gif")
        cached.parentFile!!.mkdirs()
        cached.writeBytes(gif)
        val fromCache = open()
        // The bitmap is there at once; the animated drawable is decoded later.
        assertNotNull(fromCache.gifDrawable.bitmap)
        await { fromCache.gifDrawable.drawable != null }

        cached.delete()
        val urls = CopyOnWriteArrayList<String>()
        ProxyManager.register(DownloaderProxy::class.java, object : DownloaderProxy {
            override fun download(url: String, headers: Map<String, String>?, filePath: String, timeout: Int,
                                  listener: DownloaderProxy.DownloadListener): Boolean {
                urls.add(url)
                File(filePath).apply { parentFile!!.mkdirs() }.writeBytes(gif)
                listener.onDownloadSucceed(1, filePath, DownloaderProxy.DownloadListener.DownloadResult())
                return true
            }
        })
        val downloaded = open()
        await { downloaded.gifDrawable.drawable != null }
        assertTrue(urls.single().endsWith("/minisdkloginheader.gif"))
    }

    @Test
    fun logoutDialog_showsAccount_cancelOnlyCloses_confirmLogsOutAndFinishesInRenderMode() {
        store(qqInfo())
        val renderMode = MiniAppInfo().apply { launchParam.isRenderMode = true }
        val cancelled = LogoutDialog(activity, renderMode).apply { show() }
        assertEquals("QQ qq-open", cancelled.findViewById<TextView>(R.id.login_user_account).text.toString())
        cancelled.findViewById<View>(R.id.aouth_logout_cancel).performClick()
        assertFalse(cancelled.isShowing)
        assertNotNull(OpenSdkLoginManager.getUserInfoFromSp(app))
        assertFalse(activity.isFinishing)

        // In render mode, confirming logout clears the stored user and finishes the activity.
        // Cancel did neither.
        LogoutDialog(activity, renderMode).apply { show() }.findViewById<View>(R.id.aouth_logout_conform).performClick()
        assertNull(OpenSdkLoginManager.getUserInfoFromSp(app))
        assertTrue(activity.isFinishing)
    }
}
