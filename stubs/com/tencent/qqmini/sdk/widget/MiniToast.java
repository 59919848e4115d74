// Stands in for the mini-game SDK's MiniToast: a plain Android toast.
package com.tencent.qqmini.sdk.widget;

import android.content.Context;
import android.widget.Toast;

public class MiniToast {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
