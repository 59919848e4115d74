/*
 * Hosts the login dialog in a fragment and watches for a WeChat login that never reports back.
 * Each resume posts message 1 to a main-looper handler after 1200 ms. If the dialog is still
 * flagged as logging in with WeChat when that message arrives, the dialog gets a cancel result
 * (code 3) and the flag is cleared. Pausing withdraws the pending message, and destroying the
 * fragment drops every handler message and resets the manager's shared login flag.
 */
package app.openlogin;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.qqmini.minigame.opensdk.OpenSdkLoginManager;
import com.tencent.qqmini.sdk.launcher.log.QMLog;

public class LoginDialogFragment extends DialogFragment implements Handler.Callback {

    public OpenSdkLoginDialog loginDialog = null;
    /**
     * Must be assigned before the framework calls onCreateDialog, since it is passed to the dialog
     * only at construction.
     */
    public Bundle loginArgs = null;
    public Handler handler;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
            {
                if (loginDialog != null && loginDialog.isWxLoggingIn) {
                    QMLog.d("OpenSdkLoginDialog", "handleMessage isWxLogining");
                    loginDialog.onLoginResult(null, 3, null);
                    loginDialog.isWxLoggingIn = false;
                }
            }
        }
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        loginDialog = new OpenSdkLoginDialog(getActivity(), loginArgs);
        return loginDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QMLog.d("OpenSdkLoginDialog", "fragment onDestroy");

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        OpenSdkLoginManager.loginFlag.set(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        QMLog.d("OpenSdkLoginDialog", "fragment onPause");

        // Leaving the fragment within 1200 ms, for example to switch to the WeChat app, cancels
        // the check so the login is not reported as cancelled while still running.
        handler.removeMessages(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        QMLog.d("OpenSdkLoginDialog", "fragment onResume");

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper(), this);
        }

        // Removing first keeps at most one check pending, so repeated resumes restart the 1200 ms
        // wait instead of stacking reports.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1200);
    }
}
