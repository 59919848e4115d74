// Stands in for the mini-game backend that signs a WeChat QR-code login: for the WeChat app id it
// answers nonce_str, timestamp and the SHA-1 signature over them and the app's sdk_ticket.
// `instance` is the server the app talks to; a run or test may put another in its place.
package com.tencent.qqmini.sdk.server;

import android.text.TextUtils;

import com.tencent.qqmini.sdk.launcher.core.proxy.AsyncResult;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WxQrSignServer {

    public static volatile WxQrSignServer instance = new WxQrSignServer();

    private final Map<String, String> sdkTickets = new ConcurrentHashMap<>();

    public void getQrCodeSign(String appId, AsyncResult result) {
        JSONObject reply = new JSONObject();
        try {
            if (TextUtils.isEmpty(appId)) {
                result.onReceiveResult(false, reply.put("errMsg", "no wechat app id"));
                return;
            }
            // Here the sdk_ticket is a random UUID made once per app id, whereas WeChat's server
            // issues the real one.
            String ticket = sdkTickets.computeIfAbsent(appId, k -> UUID.randomUUID().toString());
            String nonceStr = UUID.randomUUID().toString().replace("-", "");
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            String text = "appid=" + appId + "&noncestr=" + nonceStr + "&sdk_ticket=" + ticket
                    + "&timestamp=" + timestamp;
            StringBuilder signature = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
                signature.append(String.format("%02x", b));
            }
            result.onReceiveResult(true, reply.put("nonce_str", nonceStr).put("timestamp", timestamp)
                    .put("signature", signature.toString()));
        } catch (Exception e) {
            result.onReceiveResult(false, null);
        }
    }
}
