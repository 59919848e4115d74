/*
 * Decides on the UI thread, once the agreement query returns, whether the game starts at once or
 * waits for the user to sign. A failed or empty result starts the game directly. An agreement that
 * needs no dialog is first stored as signed. Otherwise a non-cancelable dialog shows the text with
 * clickable link spans. Agree sends a sign request whose SignResultCallback continues the game
 * only on success, and disagree goes to ExitGameListener.
 */
package qm_m.qm_a.qm_b.qm_a.agreement

import android.app.Dialog
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.util.TypedValue
import android.widget.TextView
import com.tencent.qqmini.minigame.R
import com.tencent.qqmini.sdk.core.proxy.ProxyManager
import com.tencent.qqmini.sdk.launcher.core.proxy.ChannelProxy
import com.tencent.qqmini.sdk.launcher.log.QMLog
import qm_m.qm_a.qm_b.qm_a.startup.AgreementLinkSpan
import qm_m.qm_a.qm_b.qm_a.startup.LinkMovementHelper
import qm_m.qm_a.qm_b.qm_a.startup.LinkSpanInfo
import minigame.core.runtime.common.ui.dialog.DialogBuilder

/**
 * 协议弹窗显示 Runnable
 *
 * 在 UI 线程上显示用户协议弹窗或直接进入游戏。
 *
 * @property handler 协议处理器，提供 Activity 和回调
 * @property isSuccess 请求是否成功
 * @property data 协议数据
 */
internal class AgreementDialogRunnable(
    private val handler: UserAgreementManager.AgreementResultHandler,
    private val isSuccess: Boolean,
    private val data: UserAgreementData?
) : Runnable {
    override fun run() {
        // Nothing is saved here, so the stored state stays unsigned and the next check queries
        // again.
        if (!isSuccess || data == null) {
            // 请求失败，直接进入游戏
            handler.callback.invoke()
            QMLog.d(
                UserAgreementManager.TAG,
                "request faile,enter game"
            )
            return
        }
        // The dialog is needed only when the agreement is compulsory and unsigned: compulsory=true
        // with signed=false gives true, while compulsory=false gives false whatever the signed
        // flag is.
        val isShow = data.isCompulsory && !data.isSigned
        QMLog.d(
            UserAgreementManager.TAG,
            "requestUserAgreement callback, isSucc:$isSuccess,isShow:$isShow"
        )
        if (!isShow || TextUtils.isEmpty(data.text)) {
            // 不需要显示协议，使用自动签署并回调
            QMLog.d(
                UserAgreementManager.TAG,
                "ua dialog no show,enter game"
            )
            // Storing true sends later checks down the locally-signed path, which starts the game
            // at once and only re-queries in the background.
            UserAgreementManager.saveAgreementState(
                handler.appId,
                handler.miniAppProxy.account,
                true
            )
            handler.callback.invoke()
            return
        }

        val signUserAgreementListener = DialogClickListener { d ->
            val callback =
                SignResultCallback(
                    d,
                    handler.appId,
                    handler.callback,
                    handler.activity
                )
            val channelProxy =
                ProxyManager.get(ChannelProxy::class.java)
            // Signs the version that came back from the query. From here the game continues only
            // through SignResultCallback.
            channelProxy.signMiniGameUserAgreement(
                handler.appId,
                data.version,
                callback
            )
        }

        // Returns without invoking the callback, so the game does not start. isDestroyed exists
        // only from API 17, hence the version guard.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && handler.activity.isDestroyed) || handler.activity.isFinishing) {
            return
        }

        val linkInfos: MutableList<LinkSpanInfo> = ArrayList<LinkSpanInfo>()
        for (item in data.linkInfos) {
            linkInfos.add(LinkSpanInfo(item.text, item.url))
        }

        val linkText = SpannableString(data.text)
        for (info in linkInfos) {
            var start: Int = data.text.indexOf(info.text)
            // Spans every occurrence, searching again from start + 1 so overlapping matches also
            // count. In "A terms B terms", "terms" is found at 2 and then at 10, giving spans
            // [2,7) and [10,15).
            while (start >= 0 && start < data.text.length) {
                linkText.setSpan(
                    AgreementLinkSpan(
                        handler.activity,
                        info,
                        true,
                        null
                    ),
                    start,
                    start + info.text.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                start = data.text.indexOf(info.text, start + 1)
            }
        }

        // The dialog gets plain text here; the spanned version is set on its text view below.
        val dialog: Dialog? = DialogBuilder.createDialog(
            handler.activity,
            230,
            data.title,
            linkText.toString(),
            R.string.mini_sdk_disagree,
            R.string.mini_sdk_agree,
            signUserAgreementListener,
            ExitGameListener(handler.activity)
        )
        if (dialog != null) {
            val textView: TextView? = dialog.findViewById<TextView?>(R.id.dialogText)
            // If the view is not found, the dialog still shows the plain text, but without links.
            if (textView != null) {
                textView.text = linkText
                textView.isClickable = true
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
                textView.movementMethod = LinkMovementHelper.instance
            }
            // The dialog is not cancelable, so the user has to pick agree or disagree.
            dialog.setCancelable(false)
            dialog.show()
        }
    }
}
