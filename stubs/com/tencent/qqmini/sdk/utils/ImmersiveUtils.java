// Stands in for the mini-game SDK's ImmersiveUtils: only the notch height, read from the
// activity window's display cutout.
package com.tencent.qqmini.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

public class ImmersiveUtils {

    /** Height in pixels of the notch at the top of the screen, 0 when there is none. */
    public static int getNotchHeight(Context context, Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < 28 || activity.getWindow() == null) {
            return 0;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}
