// Stands in for the mini-game SDK's listener of a WeChat login request made by the host.
package com.tencent.qqmini.minigame.opensdk.proxy;

import org.json.JSONObject;

public interface IWXRequestListener {
    void onRequestSucceed(JSONObject result);

    void onRequestFailed(int code, String errorMsg);
}
