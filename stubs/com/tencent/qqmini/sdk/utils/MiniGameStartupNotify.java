// Stands in for the mini-game SDK's report of login events to its runtime: logs them.
package com.tencent.qqmini.sdk.utils;

import com.tencent.qqmini.sdk.launcher.log.QMLog;

public class MiniGameStartupNotify {

    private static final String TAG = "MiniGameStartupNotify";

    public static void callLoginResult(boolean success, String customInfo) {
        QMLog.i(TAG, "callLoginResult success:" + success + " customInfo:" + customInfo);
    }

    public static void onLoginClick(int loginType, String customInfo) {
        QMLog.i(TAG, "onLoginClick type:" + loginType + " customInfo:" + customInfo);
    }

    public static void onOpenSdkLoginShow(int scene, String customInfo) {
        QMLog.i(TAG, "onOpenSdkLoginShow scene:" + scene + " customInfo:" + customInfo);
    }

    public static void onOpenSdkLoginHide(int scene, String customInfo) {
        QMLog.i(TAG, "onOpenSdkLoginHide scene:" + scene + " customInfo:" + customInfo);
    }

    public static void onLoginCancelManual(int loginType, String customInfo) {
        QMLog.i(TAG, "onLoginCancelManual type:" + loginType + " customInfo:" + customInfo);
    }

    public static void onLoginFailed(int loginType, String errorMsg, String customInfo) {
        QMLog.i(TAG, "onLoginFailed type:" + loginType + " msg:" + errorMsg + " customInfo:" + customInfo);
    }

    public static void onLoginSuccess(int loginType, String customInfo) {
        QMLog.i(TAG, "onLoginSuccess type:" + loginType + " customInfo:" + customInfo);
    }
}
