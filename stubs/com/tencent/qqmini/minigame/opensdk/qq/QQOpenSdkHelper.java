// Stands in for the mini-game SDK's QQ helper: the QQ SDK entry for the configured QQ app id.
package com.tencent.qqmini.minigame.opensdk.qq;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.qqmini.minigame.manager.MiniGameOpenSdkDataStorage;
import com.tencent.tauth.Tencent;

public class QQOpenSdkHelper {

    /** Null when no QQ app id is configured. */
    public static Tencent getQQApi(Activity activity) {
        String appId = MiniGameOpenSdkDataStorage.INSTANCE.getQQOpenAppId();
        return TextUtils.isEmpty(appId) ? null : new Tencent(appId);
    }
}
