// Stands in for the mini-game SDK's open-SDK host proxy: the host turns a WeChat auth code into a
// login reply (and refreshes the token) and reports to the listener.
package com.tencent.qqmini.minigame.opensdk.proxy;

import android.content.Context;

public interface MiniGameOpenSdkProxy {
    void wxAuth(Context context, String code, IWXRequestListener listener);

    void wxRefreshToken(Context context, IWXRequestListener listener);
}
