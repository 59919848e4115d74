/*
 * Gates the start of a game on the user agreement, keeping a signed flag per account and per app
 * in SharedPreferences. checkUserAgreement starts the game at once when the remote toggle is off
 * or the flag is set. When the flag is set, it also re-queries in the background through
 * AgreementUpdateCallback. Otherwise it queries and lets AgreementResultHandler show the dialog on
 * the UI thread. The dialog and sign callbacks write the flag back through saveAgreementState.
 */
package qm_m.qm_a.qm_b.qm_a.agreement

import android.app.Activity
import android.content.Context
import com.tencent.qqmini.sdk.core.manager.ThreadManager
import com.tencent.qqmini.sdk.core.proxy.ProxyManager
import com.tencent.qqmini.sdk.launcher.AppLoaderFactory
import com.tencent.qqmini.sdk.launcher.core.proxy.ChannelProxy
import com.tencent.qqmini.sdk.launcher.core.proxy.MiniAppProxy
import com.tencent.qqmini.sdk.launcher.core.proxy.WnsConfigProxy
import com.tencent.qqmini.sdk.launcher.log.QMLog

object UserAgreementManager {
    internal const val TAG = "UserAgreementManager"

    /**
     * Name of the toggle in the remote config. It shares its string with the preferences file
     * name, but the two are used separately.
     */
    private const val USER_AGREEMENT_SWITCH =
        "minigame_user_agreement"

    private const val SP_USER_AGREEMENT =
        "minigame_user_agreement"
    private const val KEY_UA_PREFIX = "ua_"
    private const val KEY_UA_SUFFIX = "_"

    /**
     * 保存用户是否已同意特定游戏协议到本地
     *
     * @param appId   游戏 AppId
     * @param account 用户账号
     * @param signed  签署状态
     */
    fun saveAgreementState(appId: String, account: String, signed: Boolean) {
        // The key is ua_<account>_<appId>, so account "1001" and appId "abc" give "ua_1001_abc".
        // apply() updates memory at once and writes to disk in the background.
        AppLoaderFactory.g().context.getSharedPreferences(SP_USER_AGREEMENT, Context.MODE_PRIVATE)
            .edit()
            .putBoolean("$KEY_UA_PREFIX$account$KEY_UA_SUFFIX$appId", signed)
            .apply()
    }

    /**
     * 加载用户是否已同意特定游戏协议
     *
     * @param appId   游戏 AppId
     * @param account 用户账号
     * @return 是否已签署
     */
    fun loadAgreementState(appId: String, account: String): Boolean {
        // A missing key reads as false, so a first launch counts as unsigned.
        return AppLoaderFactory.g().context.getSharedPreferences(SP_USER_AGREEMENT, Context.MODE_PRIVATE)
            .getBoolean("$KEY_UA_PREFIX$account$KEY_UA_SUFFIX$appId", false)
    }

    /**
     * 检查用户协议是否已签署
     *
     * @param activity Activity 用于显示弹窗
     * @param appId    游戏 AppId
     * @param callback 通过检查后的回调
     */
    fun checkUserAgreement(
        activity: Activity,
        appId: String,
        callback: () -> Unit
    ) {
        // A missing config proxy counts as switched off.
        val switchOn = ProxyManager.get(WnsConfigProxy::class.java)
            ?.getToggleEnableStatus(USER_AGREEMENT_SWITCH, false) ?: false
        QMLog.i(TAG, "UserAgreementSwitch val = $switchOn")

        if (!switchOn) {
            callback.invoke()
            return
        }

        val miniAppProxy = ProxyManager.get(MiniAppProxy::class.java)
        val account = miniAppProxy.account

        // The game starts before the background query runs, so a compulsory, unsigned result only
        // affects the next check, through the reset flag.
        if (loadAgreementState(appId, account)) {
            callback.invoke()
            QMLog.d(TAG, "checkUserAgreementUpdate,appid:$appId")
            val updateListener = AgreementUpdateCallback(appId)
            ProxyManager.get(ChannelProxy::class.java)
                .queryMiniGameUserAgreement(
                    appId,
                    UserAgreementQueryCallback(updateListener)
                )
            return
        }

        val handler =
            AgreementResultHandler(
                activity,
                appId,
                callback,
                miniAppProxy
            )
        // No callback here; the game starts only from AgreementDialogRunnable or
        // SignResultCallback.
        ProxyManager.get(ChannelProxy::class.java).queryMiniGameUserAgreement(
            appId,
            UserAgreementQueryCallback(handler)
        )
    }

    /**
     * 协议查询结果处理器
     *
     * 回调后切换到 UI 线程显示协议弹窗或直接进入游戏。
     *
     * @property activity  Activity 上下文
     * @property appId     游戏 AppId
     * @property callback  协议通过后的继续回调
     * @property miniAppProxy MiniApp 代理
     */
    internal class AgreementResultHandler(
        val activity: Activity,
        val appId: String,
        val callback: () -> Unit,
        val miniAppProxy: MiniAppProxy
    ) : (Boolean, UserAgreementData?) -> Unit {
        override fun invoke(isSuccess: Boolean, data: UserAgreementData?) {
            val runnable: Runnable =
                AgreementDialogRunnable(this, isSuccess, data)
            // Posted to the UI handler so the dialog is always built on the UI thread, whatever
            // thread delivers the query result.
            ThreadManager.getUIHandler().post(runnable)
        }
    }
}
