// Stands in for the mini-game SDK's asynchronous result callback.
package com.tencent.qqmini.sdk.launcher.core.proxy;

import org.json.JSONObject;

public interface AsyncResult {
    void onReceiveResult(boolean isSuccess, JSONObject result);
}
