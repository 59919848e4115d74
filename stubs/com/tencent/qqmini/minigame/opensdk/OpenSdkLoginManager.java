// Stands in for the mini-game SDK's open-SDK login manager: the login-in-progress flag, the stored
// user (the last successful login, kept until logout), the WeChat request state, and the hand-back
// of a login's end to the caller's ResultReceiver.
package com.tencent.qqmini.minigame.opensdk;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.tencent.qqmini.minigame.manager.MiniGameOpenSdkDataStorage;
import com.tencent.qqmini.sdk.launcher.log.QMLog;
import com.tencent.qqmini.sdk.launcher.model.OpenSdkLoginInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;

import app.model.LoginUserInfo;

public class OpenSdkLoginManager {

    private static final String TAG = "OpenSdkLoginManager";
    private static final String KEY_LOGIN_USER = "key_open_sdk_login_user";

    public static final AtomicBoolean loginFlag = new AtomicBoolean(false);

    /** The stored user, or null when nobody has logged in since the last logout. */
    public static LoginUserInfo getUserInfoFromSp(Context context) {
        String json = MiniGameOpenSdkDataStorage.getString(KEY_LOGIN_USER, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            OpenSdkLoginInfo info = new OpenSdkLoginInfo();
            info.setAppId(obj.optString("appId", null));
            info.setLoginType(obj.optInt("loginType"));
            info.setPayOpenId(obj.optString("payOpenId", null));
            info.setPayOpenKey(obj.optString("payOpenKey", null));
            info.setPayAccessToken(obj.optString("payAccessToken", null));
            info.setExpiresTime(obj.optLong("expiresTime"));
            return new LoginUserInfo(info);
        } catch (JSONException e) {
            QMLog.e(TAG, "stored user unreadable", e);
            return null;
        }
    }

    public static void logout(Context context) {
        MiniGameOpenSdkDataStorage.removeKey(KEY_LOGIN_USER);
    }

    public static void updateWxLoginState(String state) {
        MiniGameOpenSdkDataStorage.saveString(MiniGameOpenSdkDataStorage.KEY_WX_LOGIN_STATE, state);
    }

    /** Ends a login: a success stores its KEY_OPENSDKINFO as the user; the receiver gets 0 or -1. */
    public static void callReceiver(ResultReceiver receiver, boolean isSuccess, Bundle data) {
        OpenSdkLoginInfo info = isSuccess ? data.getParcelable("KEY_OPENSDKINFO") : null;
        if (info != null) {
            try {
                JSONObject obj = new JSONObject()
                        .put("appId", info.getAppId())
                        .put("loginType", info.getLoginType())
                        .put("payOpenId", info.getPayOpenId())
                        .put("payOpenKey", info.getPayOpenKey())
                        .put("payAccessToken", info.getPayAccessToken())
                        .put("expiresTime", info.getExpiresTime());
                MiniGameOpenSdkDataStorage.saveString(KEY_LOGIN_USER, obj.toString());
            } catch (JSONException e) {
                QMLog.e(TAG, "store user failed", e);
            }
        }
        if (receiver != null) {
            receiver.send(isSuccess ? 0 : -1, data);
        }
    }
}
