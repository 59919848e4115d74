package app.model

import com.tencent.qqmini.sdk.launcher.model.OpenSdkLoginInfo

/**
 * A stored open-SDK user: its login (loginType 1 WeChat, 2 QQ) and the account shown for it.
 */
class LoginUserInfo(val loginInfo: OpenSdkLoginInfo) {
    /**
     * Any loginType other than 1 is labelled QQ.
     */
    val channelName: String
        get() = if (loginInfo.loginType == 1) "微信" else "QQ"

    /**
     * Without a payOpenId a trailing space remains.
     */
    val accountText: String
        get() = "$channelName ${loginInfo.payOpenId ?: ""}"
}
