/*
 * Turns QQ SDK login callbacks into result calls on the login dialog. A JSON payload is parsed on
 * a ThreadUtil background task into login info with login type 2 and then reported. Any other
 * payload, errors and cancellations are reported directly inside the callback. Toasts go through a
 * weak reference, so they are skipped once the activity has been collected.
 */
package app.openlogin;

import android.app.Activity;

import com.tencent.qqmini.sdk.launcher.log.QMLog;
import com.tencent.qqmini.sdk.launcher.model.OpenSdkLoginInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import app.thread.ThreadUtil;
import app.ui.LoginUiUtil;

/**
 * Receives the QQ login callbacks and reports them to the login dialog as result codes: 1 success,
 * 3 cancelled, 4 failed.
 */
public class QqLoginListener implements IUiListener {

    public final OpenSdkLoginDialog loginDialog;
    public final Activity activity;
    public final String appId;
    public final WeakReference<Activity> activityRef;

    public QqLoginListener(OpenSdkLoginDialog loginDialog, Activity activity, String appId) {
        this.loginDialog = loginDialog;
        this.activity = activity;
        this.appId = appId;
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onComplete(Object obj) {
        QMLog.i("OpenSdkLoginDialog", "qq login onComplete");
        if (obj instanceof JSONObject) {
            final JSONObject jsonObject = (JSONObject) obj;
            // The handoff means onComplete returns before the dialog receives the result, so the
            // dialog sees the success from the background task.
            ThreadUtil.execute(() -> handleLoginJson(appId, jsonObject));
        } else {
            loginDialog.onLoginResult(null, 4, null);
            QMLog.e("OpenSdkLoginDialog", "qq login callback invalid");
        }
    }

    private void handleLoginJson(final String appId, final JSONObject obj) {
        // 将QQ登录返回的JSON转换为登录信息
        OpenSdkLoginInfo loginInfo;
        try {
            loginInfo = new OpenSdkLoginInfo();
            loginInfo.setAppId(appId);
            // getString and getLong throw when a key is absent or mistyped, so one missing field
            // among the four nulls the whole info.
            loginInfo.setLoginType(2);
            loginInfo.setPayOpenId(obj.getString("openid"));
            loginInfo.setPayOpenKey(obj.getString("pay_token"));
            loginInfo.setPayAccessToken(obj.getString("access_token"));
            loginInfo.setExpiresTime(obj.getLong("expires_time"));
        } catch (Exception e) {
            QMLog.e("OpenSdkLoginDialog", "qqJsonToOpenSdkLoginInfo: failed.", e);
            loginInfo = null;
        }
        // Code 1 is reported even when parsing failed, so the dialog receives a null info with a
        // success code; the success toast is shown in both cases.
        loginDialog.onLoginResult(loginInfo, 1, null);
        final Activity attachedActivity = activityRef.get();
        if (attachedActivity != null) {
            LoginUiUtil.showToast(attachedActivity, "QQ登录成功");
        }
    }

    @Override
    public void onError(UiError uiError) {
        final Activity attachedActivity = activityRef.get();
        if (attachedActivity != null) {
            // Shown before the failure is reported, using the application context rather than the
            // activity.
            LoginUiUtil.showToast(attachedActivity.getApplicationContext(), "QQ登录失败");
        }
        // Null when no UiError is given; the text is used only in the log line.
        String msg = uiError != null ? uiError.toString() : null;
        loginDialog.onLoginResult(null, 4, null);
        QMLog.i("OpenSdkLoginDialog", "qq login onError msg:" + msg + ", uiError:" + uiError);
    }

    @Override
    public void onCancel() {
        // Cancel is the only path here that clears the dialog's loading state before reporting.
        loginDialog.setLoading(false);
        loginDialog.onLoginResult(null, 3, null);
        QMLog.i("OpenSdkLoginDialog", "qq login onCancel");
    }

    @Override
    public void onWarning(int i) {
        // Warnings only log and report no result, so the dialog keeps waiting for a completion,
        // error or cancel.
        QMLog.i("OpenSdkLoginDialog", "qq login onWarning:" + i);
    }
}
