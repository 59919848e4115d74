package app.openlogin;

import android.content.Intent;

import com.tencent.qqmini.sdk.launcher.shell.IActivityResultListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * Hands the activity result of QQ's login to the login's listener while the dialog waits for it.
 */
public class QQLoginResultListener implements IActivityResultListener {

    public final OpenSdkLoginDialog loginDialog;
    public final IUiListener uiListener;

    public QQLoginResultListener(OpenSdkLoginDialog loginDialog, IUiListener uiListener) {
        this.loginDialog = loginDialog;
        this.uiListener = uiListener;
    }

    @Override
    public boolean doOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns whether the result belonged to QQ's login. Tencent.handleResultData passes the
        // outcome to uiListener.
        return Tencent.handleResultData(requestCode, resultCode, data, uiListener);
    }
}
