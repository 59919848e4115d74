// Stands in for the mini-game SDK's display helpers.
package com.tencent.qqmini.sdk.launcher.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
