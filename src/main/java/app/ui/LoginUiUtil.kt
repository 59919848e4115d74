package app.ui

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView

import com.tencent.qqmini.minigame.opensdk.R
import com.tencent.qqmini.minigame.opensdk.wx.WXOpenSDKHelper
import com.tencent.qqmini.sdk.launcher.core.proxy.AsyncResult
import com.tencent.qqmini.sdk.server.WxQrSignServer

import app.image.util.ImageUtils
import app.loginsupport.WxQrCodeRequest
import app.model.LoginUserInfo

/**
 * View and request helpers of the open-SDK login dialogs.
 */
object LoginUiUtil {

    /** Shows a toast from any thread; nothing when the context is already gone. */
    @JvmStatic
    fun showToast(context: Context?, msg: String) {
        // The application context keeps the toast from holding an activity that may already be
        // finished.
        val appContext = context?.applicationContext ?: return
        ImageUtils.showToast(appContext, msg)
    }

    /** Shows the stored account in the view's login_user_account. */
    @JvmStatic
    fun bindUserInfo(context: Context, view: View, userInfo: LoginUserInfo?) {
        // A null user clears the field. A layout without login_user_account is left alone.
        view.findViewById<TextView>(R.id.login_user_account)?.text = userInfo?.accountText ?: ""
    }

    /** Binds the quick-login panel to the stored user: its account and the channel it logs in with. */
    @JvmStatic
    fun showQuickLogin(context: Context, view: View, userInfo: LoginUserInfo?) {
        bindUserInfo(context, view, userInfo)
        // Without a user the quick_login label keeps whatever text it had.
        if (userInfo != null) {
            view.findViewById<TextView>(R.id.quick_login)?.text = "${userInfo.channelName}快捷登录"
        }
    }

    /** WeChat counts as usable on this device when its app is installed. */
    @JvmStatic
    fun isWxLoggedIn(activity: Activity): Boolean {
        return try {
            // getPackageInfo throws NameNotFoundException when WeChat is not installed. Only
            // installation is checked, not whether anyone is signed in.
            activity.packageManager.getPackageInfo(WXOpenSDKHelper.WX_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /** Asks the signing server for nonce_str, timestamp and signature of a QR-code login. */
    @JvmStatic
    fun requestQrCode(request: WxQrCodeRequest, result: AsyncResult) {
        // The answer arrives through result, not as a return value.
        WxQrSignServer.instance.getQrCodeSign(request.appId, result)
    }
}
