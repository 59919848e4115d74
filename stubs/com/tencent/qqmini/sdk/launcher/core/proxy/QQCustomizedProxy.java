// Stands in for the mini-game SDK's proxy that a QQ host hands in (browser, OAID).
package com.tencent.qqmini.sdk.launcher.core.proxy;

import android.content.Context;
import android.content.Intent;

public interface QQCustomizedProxy {
    boolean startBrowserActivity(Context context, Intent intent);

    void getOAID(boolean refresh, AsyncResult result);
}
