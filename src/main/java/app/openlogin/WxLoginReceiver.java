/*
 * Receives the broadcast that carries the WeChat login outcome. It first marks the WeChat login as
 * no longer in progress, then reports the result to the dialog: code 1 with the parceled info on
 * success, otherwise code 3 or 4 with the message from the intent. After a success, if the
 * activity is still reachable and its task is not the first app task, that task is moved back to
 * the front.
 */
package app.openlogin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tencent.qqmini.sdk.launcher.log.QMLog;
import com.tencent.qqmini.sdk.launcher.model.OpenSdkLoginInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public class WxLoginReceiver extends BroadcastReceiver {

    public final OpenSdkLoginDialog loginDialog;
    public final Activity activity;
    public final WeakReference<Activity> activityRef;

    public WxLoginReceiver(OpenSdkLoginDialog loginDialog, Activity activity) {
        this.loginDialog = loginDialog;
        this.activity = activity;
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Done before reading the extras, so even a null or malformed intent ends the in-progress
        // state.
        OpenSdkLoginDialog.setWxLoggingIn(loginDialog, false);

        final OpenSdkLoginInfo loginInfo;
        final boolean isCancel;
        final String errorMsg;
        if (intent != null) {
            loginInfo = intent.getParcelableExtra("intent_key_wx_login_info");
            isCancel = intent.getBooleanExtra("intent_key_wx_login_is_cancel", false);
            errorMsg = intent.getStringExtra("intent_key_wx_login_msg");
        } else {
            loginInfo = null;
            isCancel = false;
            errorMsg = null;
        }

        QMLog.i("OpenSdkLoginDialog", "wx login onComplete: callReceiver");

        if (loginInfo == null) {
            // For example, no info with the cancel extra true reports 3, and no info with it false
            // reports 4 with the broadcast's message.
            loginDialog.onLoginResult(null, isCancel ? 3 : 4, errorMsg);
        } else {
            loginDialog.onLoginResult(loginInfo, 1, null);
        }

        Activity activity = activityRef.get();
        // Foreground handling runs only after a success and only while the weakly held activity
        // still exists.
        if (activity != null && loginInfo != null) {
            // 回到前台
            boolean inForeground = false;
            try {
                // 判断当前栈顶任务
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityManager am = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
                    if (am == null) {
                        // A missing ActivityManager counts as foreground, so no move is attempted;
                        // the later lookup would also find none.
                        inForeground = true;
                    } else {
                        List<ActivityManager.AppTask> list = am.getAppTasks();
                        if (list != null && !list.isEmpty()) {
                            ComponentName componentName = list.get(0).getTaskInfo().baseIntent.getComponent();
                            if (componentName != null) {
                                // Only the first app task's base component is compared with the
                                // activity's class name.
                                inForeground = componentName.getClassName().equals(activity.getClass().getName());
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                // Any throwable leaves inForeground false, so the move below is still attempted.
                QMLog.e("OpenSdkLoginDialog", "isTaskInForeground throw t:", t);
            }

            if (!inForeground) {
                // 回到前台
                try {
                    ActivityManager activityManager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
                    if (activityManager != null) {
                        // MOVE_TASK_WITH_HOME places the home activity directly behind the task,
                        // so backing out of it goes home.
                        activityManager.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
                    }
                } catch (Exception e) {
                    QMLog.w("OpenSdkLoginDialog", "Failed to moveTaskToFront", e);
                }
            }
        }
    }
}
