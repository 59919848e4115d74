/*
 * Handles the mini-game shell's login callbacks: it merges incoming login info into the
 * LoginManager singleton, and it blanks the pay access token when a pay check reports the token
 * invalid.
 */
package com.tencent.qqmini.minigame.external.proxy.impl

import app.login.LoginManager

import com.tencent.qqmini.sdk.MiniSDK
import com.tencent.qqmini.sdk.launcher.AppLoaderFactory
import com.tencent.qqmini.sdk.launcher.model.LoginInfo
import com.tencent.qqmini.sdk.launcher.model.OpenSdkLoginInfo
import com.tencent.qqmini.sdk.launcher.shell.IMiniGameExternalDelegate

open class MiniGameExternalDelegate: IMiniGameExternalDelegate {
    override fun setLoginInfo(loginInfo: LoginInfo) {
        val mgr = LoginManager.getInstance()
        // Locking on the LoginManager class keeps the read, merge and write of the stored login
        // info together against other code that locks the same class.
        synchronized(LoginManager::class.java) {
            val localLoginInfo = mgr.loginInfo
            if (localLoginInfo != null) {
                // A stored record is updated in place, so its other fields survive; when none is
                // stored, the incoming object itself is stored.
                localLoginInfo.openSdkLoginInfo = loginInfo.getOpenSdkLoginInfo()
                localLoginInfo.setAccountInfo(loginInfo.getAccountInfo())
            }
            val newLoginInfo = localLoginInfo ?: loginInfo

            mgr.loginInfo = newLoginInfo
        }
    }

    override fun onPayCheckTokenInvalid() {
        // With nothing stored, a fresh OpenSdkLoginInfo is used, so only the empty token is passed
        // on.
        val loginInfo = LoginManager.getInstance().loginInfo?.openSdkLoginInfo ?: OpenSdkLoginInfo()
        loginInfo.payAccessToken = ""
        MiniSDK.setLoginInfo(
            AppLoaderFactory.g().context,
            null,
            loginInfo
        )
    }
}
