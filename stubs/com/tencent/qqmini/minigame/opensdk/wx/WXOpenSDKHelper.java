// Stands in for the mini-game SDK's WeChat helper: the WeChat SDK's API object for the configured
// WeChat app id, which hands a request to the WeChat app as an activity intent.
package com.tencent.qqmini.minigame.opensdk.wx;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.qqmini.minigame.manager.MiniGameOpenSdkDataStorage;

public class WXOpenSDKHelper {

    public static final String WX_PACKAGE = "com.tencent.mm";
    public static final String ACTION_AUTH = "com.tencent.mm.opensdk.action.AUTH";

    /** Null when no WeChat app id is configured; sendReq is false when the WeChat app is absent. */
    public static IWXAPI getWXAPI(Activity activity) {
        final String appId = getAppId();
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        return req -> {
            try {
                activity.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            activity.startActivity(new Intent(ACTION_AUTH).setPackage(WX_PACKAGE)
                    .putExtra("app_id", appId)
                    .putExtra("scope", req.scope)
                    .putExtra("state", req.state));
            return true;
        };
    }

    public static String getAppId() {
        return MiniGameOpenSdkDataStorage.INSTANCE.getWXOpenAppId();
    }
}
