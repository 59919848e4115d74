// Stands in for the mini-game SDK's launcher of its fragment pages: starts the host activity
// named by the intent, with the fragment type as an extra.
package com.tencent.qqmini.sdk.launcher.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.qqmini.sdk.launcher.log.QMLog;

public class MiniFragmentLauncher {

    public enum FragmentType {
        BROWSER
    }

    public static void start(Context context, Intent intent, FragmentType type) {
        intent.putExtra("fragment_type", type.name());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            QMLog.e("MiniFragmentLauncher", "no activity for " + type, e);
        }
    }
}
