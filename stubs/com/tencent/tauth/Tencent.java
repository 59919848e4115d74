// Stands in for the QQ SDK's entry point. login hands the request to the QQ app as an activity
// started for result; the QQ app answers with that activity's result (RESULT_OK with the login JSON
// in EXTRA_RESPONSE, or EXTRA_ERROR_CODE/EXTRA_ERROR_MSG; RESULT_CANCELED), which the host hands to
// handleResultData with the login's listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static final int REQUEST_LOGIN = 0x5121;
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
    public static final String EXTRA_RESPONSE = "key_response";
    public static final String EXTRA_ERROR_CODE = "key_error_code";
    public static final String EXTRA_ERROR_MSG = "key_error_msg";

    private final String appId;

    public Tencent(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    /** 1 when the QQ app was asked, -1 when it is not installed. */
    public int login(Activity activity, String scope, IUiListener listener, boolean qrcode) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
        activity.startActivityForResult(new Intent(ACTION_LOGIN).setPackage(QQ_PACKAGE)
                .putExtra("app_id", appId).putExtra("scope", scope), REQUEST_LOGIN);
        return 1;
    }

    /** Hands a login activity result to the listener; false when the result is not a QQ login's. */
    public static boolean handleResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.hasExtra(EXTRA_ERROR_CODE)) {
            listener.onError(new UiError(data.getIntExtra(EXTRA_ERROR_CODE, -1), data.getStringExtra(EXTRA_ERROR_MSG)));
        } else {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra(EXTRA_RESPONSE)));
            } catch (JSONException | NullPointerException e) {
                listener.onError(new UiError(-4, "invalid response"));
            }
        }
        return true;
    }
}
