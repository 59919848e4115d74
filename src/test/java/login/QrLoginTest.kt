package login

import support.idle
import support.await
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.ResultReceiver
import android.view.View
import app.openlogin.ConfirmLoginDialog
import app.openlogin.LoginDialogFragment
import app.openlogin.WxQrLoginDialog
import com.sun.net.httpserver.HttpServer
import com.tellerel.core.server.AppBackendServer
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.qqmini.minigame.opensdk.R
import com.tencent.qqmini.sdk.launcher.core.proxy.AsyncResult
import com.tencent.qqmini.sdk.launcher.model.OpenSdkLoginInfo
import com.tencent.qqmini.sdk.server.WxQrSignServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class QrLoginTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var backend: HttpServer
    private lateinit var activity: Activity
    private val states = CopyOnWriteArrayList<Int>()
    /**
     * The dialog holds this callback only through a WeakReference, so the test keeps it in a
     * field.
     */
    private val callback = object : ConfirmLoginDialog.LoginResultCallback {
        override fun onLoginResult(loginInfo: OpenSdkLoginInfo?, state: Int, message: String?) {
            states.add(state)
        }
    }

    @Before
    fun setUp() {
        backend = AppBackendServer.start(app.getString(com.tellerel.core.R.string.app_backend_url))
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        backend.stop(0)
        // signServer replaces a static instance; put a fresh one back so later tests use the real
        // one.
        WxQrSignServer.instance = WxQrSignServer()
    }

    private fun showQr(): WxQrLoginDialog {
        states.clear()
        val dialog = WxQrLoginDialog()
        dialog.callbackRef = WeakReference(callback)
        dialog.show(activity.fragmentManager, "qr")
        idle()
        return dialog
    }

    private fun WxQrLoginDialog.awaitQrImage() = await { centerImage?.drawable != null }

    private fun signServer(reply: JSONObject?) {
        WxQrSignServer.instance = object : WxQrSignServer() {
            // A null reply is reported as a failure. Otherwise the reply is passed on as it is.
            override fun getQrCodeSign(appId: String?, result: AsyncResult) = result.onReceiveResult(reply != null, reply)
        }
    }

    @Test
    fun qrLogin_confirmShowsQr_authCodeEndsLoginThroughBackend() {
        val results = CopyOnWriteArrayList<Bundle>()
        val fragment = LoginDialogFragment()
        fragment.loginArgs = Bundle().apply {
            putParcelable("intent_key_login_receiver", object : ResultReceiver(null) {
                override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
                    results.add(resultData)
                }
            })
        }
        fragment.show(activity.fragmentManager, "login")
        idle()
        fragment.loginDialog.findViewById<View>(R.id.weixin_login_first).performClick() // no WeChat app
        idle()
        // With no WeChat app installed, the click shows the confirmation dialog under the tag "".
        val confirm = activity.fragmentManager.findFragmentByTag("") as ConfirmLoginDialog
        (confirm.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        val qr = activity.fragmentManager.findFragmentByTag("WxQrLoginDialog") as WxQrLoginDialog
        qr.awaitQrImage()
        qr.onQrcodeScanned()
        assertEquals("请在手机上确认授权登录", qr.centerText!!.text.toString())
        qr.onAuthFinish(OAuthErrCode.OK, "auth-code-1")

        await { results.isNotEmpty() }
        val info = results.single().getParcelable<OpenSdkLoginInfo>("KEY_OPENSDKINFO")!!
        assertEquals(1, info.loginType)
        assertEquals(app.getString(com.tellerel.core.R.string.wx_open_app_id), info.appId)
        assertTrue(info.payOpenId.startsWith("o"))
        assertTrue(info.isValidLoginState)
        assertEquals("微信登录成功", ShadowToast.getTextOfLatestToast())
        assertFalse(fragment.loginDialog.isShowing)
        // Success closes both the QR dialog and the login dialog.
        assertFalse(qr.isAdded)
    }

    @Test
    fun qrValuesFailingOrIncomplete_reportFailureAndClose() {
        signServer(null)
        val failing = showQr()
        await { states.isNotEmpty() }
        // State 4 is reported when the sign values cannot be fetched, and the dialog closes.
        assertEquals(listOf(4), states)
        assertFalse(failing.isAdded)

        // The reply has nonce_str and timestamp only; missing the other values counts as the same
        // failure.
        signServer(JSONObject().put("nonce_str", "n").put("timestamp", "1"))
        val incomplete = showQr()
        await { states.isNotEmpty() }
        assertEquals(listOf(4), states)
        assertFalse(incomplete.isAdded)
    }

    @Test
    fun authErrorToastsCode_backendErrcodeFailsWithToast() {
        val denied = showQr()
        denied.awaitQrImage()
        denied.onAuthFinish(OAuthErrCode.USER_CANCEL, null)
        // The toast carries the auth error code, USER_CANCEL shows as -2.
        assertEquals("微信授权失败[-2]", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(4), states)

        val rejected = showQr()
        rejected.awaitQrImage()
        rejected.onAuthFinish(OAuthErrCode.OK, "") // the backend answers errcode 40029
        await { states.isNotEmpty() }
        assertEquals(listOf(4), states)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("微信登录失败[-100090-"))
        assertTrue(ShadowToast.getTextOfLatestToast().contains("40029"))
    }

    @Test
    fun backIconOrBackKeyBeforeResult_reportsCancelOnce() {
        val dialog = showQr()
        dialog.awaitQrImage()
        dialog.titleLeftIcon!!.performClick()
        idle()
        // State 3 is reported once, and the dialog closes without a second report.
        assertEquals(listOf(3), states)
        assertFalse(dialog.isAdded)

        val backKey = showQr()
        backKey.awaitQrImage()
        backKey.dialog.onBackPressed()
        idle()
        assertEquals(listOf(3), states)
        assertFalse(backKey.isAdded)
    }
}
