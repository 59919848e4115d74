// Stands in for the mini-game SDK's activity-result dispatcher: the host hands each activity
// result here and it goes to the registered listeners until one handles it.
package com.tencent.qqmini.sdk.core.manager;

import android.content.Intent;

import com.tencent.qqmini.sdk.launcher.shell.IActivityResultListener;

import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityResultManager {

    private static final ActivityResultManager INSTANCE = new ActivityResultManager();

    private final CopyOnWriteArrayList<IActivityResultListener> listeners = new CopyOnWriteArrayList<>();

    public static ActivityResultManager g() {
        return INSTANCE;
    }

    public void addActivityResultListener(IActivityResultListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeActivityResultListener(IActivityResultListener listener) {
        listeners.remove(listener);
    }

    public boolean notifyActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityResultListener listener : listeners) {
            if (listener.doOnActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }
}
