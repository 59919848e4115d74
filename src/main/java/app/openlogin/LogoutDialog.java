/*
 * Shows a centered logout confirmation with the stored user's info. Confirming logs out through
 * the login manager and, when the mini app runs in render mode, finishes the host activity if it
 * is still alive. Cancelling only closes the dialog.
 */
package app.openlogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.qqmini.minigame.opensdk.OpenSdkLoginManager;
import com.tencent.qqmini.minigame.opensdk.R;
import com.tencent.qqmini.sdk.launcher.model.MiniAppInfo;

import java.lang.ref.WeakReference;

import app.ui.LoginUiUtil;

public class LogoutDialog extends Dialog implements View.OnClickListener {

    public final MiniAppInfo appInfo;
    /**
     * Held weakly so the dialog does not keep the activity reachable; it is read back only after
     * logout to find an activity to finish.
     */
    public WeakReference<Context> contextRef;

    public LogoutDialog(Context context, MiniAppInfo appInfo) {
        super(context, R.style.mini_sdk_CustomAnimationDialog);
        this.appInfo = appInfo;
        contextRef = new WeakReference<>(context);
        initView(context);
    }

    public final void initView(final Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.mini_sdk_dialog_logout, null);
        setContentView(view);

        view.findViewById(R.id.aouth_logout_cancel).setOnClickListener(this);
        view.findViewById(R.id.aouth_logout_conform).setOnClickListener(this);
        LoginUiUtil.bindUserInfo(context, view, OpenSdkLoginManager.getUserInfoFromSp(context));
        // The attribute object is edited in place to size the window to its content and center it
        // on screen.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        ((TextView) findViewById(R.id.user_tips)).setText("当前登录账号");

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Clicks from any view other than the two buttons return without dismissing, while cancel
        // falls straight through to dismiss.
        if (id != R.id.aouth_logout_cancel) {
            if (id != R.id.aouth_logout_conform) {
                return;
            }
            OpenSdkLoginManager.logout(v.getContext());
            // 渲染模式下注销后结束所在的 Activity
            if (appInfo.launchParam.isRenderMode && contextRef != null && contextRef.get() instanceof Activity) {
                Activity activity = (Activity) contextRef.get();
                // Finishing is skipped for an activity already being torn down, so finish is not
                // called a second time on it.
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
        // Runs for both buttons; on confirm it comes after logout and any activity finish.
        dismiss();
    }
}
