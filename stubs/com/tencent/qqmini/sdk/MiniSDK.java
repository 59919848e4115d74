// Stands in for the mini-game SDK's entry: starting a mini app (the runtime is not rebuilt, so
// the link is only logged) and handing login info to the host's registered delegate.
package com.tencent.qqmini.sdk;

import android.content.Context;

import com.tencent.qqmini.sdk.core.proxy.ProxyManager;
import com.tencent.qqmini.sdk.launcher.log.QMLog;
import com.tencent.qqmini.sdk.launcher.model.LoginInfo;
import com.tencent.qqmini.sdk.launcher.model.OpenSdkLoginInfo;
import com.tencent.qqmini.sdk.launcher.shell.IMiniGameExternalDelegate;

public class MiniSDK {

    private static final String TAG = "MiniSDK";

    public static void startMiniAppByLink(Context context, String link) {
        QMLog.i(TAG, "startMiniAppByLink: " + link);
    }

    public static void setLoginInfo(Context context, String account, OpenSdkLoginInfo openSdkLoginInfo) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setAccountInfo(account);
        loginInfo.setOpenSdkLoginInfo(openSdkLoginInfo);
        IMiniGameExternalDelegate delegate = ProxyManager.get(IMiniGameExternalDelegate.class);
        if (delegate != null) {
            delegate.setLoginInfo(loginInfo);
        } else {
            QMLog.e(TAG, "setLoginInfo: no IMiniGameExternalDelegate registered");
        }
    }
}
