package app.openlogin

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle

import java.lang.ref.WeakReference

/**
 * Asks whether to log in with WeChat by QR code when WeChat is not available on this device. On
 * confirm it opens WxQrLoginDialog, whose result goes straight to the callback.
 */
class ConfirmLoginDialog : DialogFragment() {
    /**
     * Not kept in the fragment's saved state. After the dialog is recreated it is null, and the QR
     * dialog then gets no callback.
     */
    private var loginCallback: LoginResultCallback? = null

    fun setCallback(callback: LoginResultCallback) {
        loginCallback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(activity)
            .setTitle("微信登录")
            .setMessage("未检测到微信，是否使用微信扫码登录？")
            .setPositiveButton("扫码登录") { _, _ ->
                val qrDialog = WxQrLoginDialog()
                // The QR dialog holds the callback only weakly, so the caller has to keep it
                // referenced until the result arrives.
                loginCallback?.let { qrDialog.callbackRef = WeakReference(it) }
                qrDialog.show(fragmentManager, "WxQrLoginDialog")
            }
            .setNegativeButton("取消", null)
            .create()
    }

    // The QR dialog's callback: one type serves both dialogs.
    interface LoginResultCallback : WxQrLoginDialog.LoginCallback
}
