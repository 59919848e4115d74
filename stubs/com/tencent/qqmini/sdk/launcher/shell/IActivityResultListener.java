// Stands in for the mini-game SDK's activity-result callback.
package com.tencent.qqmini.sdk.launcher.shell;

import android.content.Intent;

public interface IActivityResultListener {
    boolean doOnActivityResult(int requestCode, int resultCode, Intent data);
}
