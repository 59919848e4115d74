// Stands in for the mini-game SDK's loader factory: holds the host Application's context.
package com.tencent.qqmini.sdk.launcher;

import android.content.Context;

public class AppLoaderFactory {

    private static final AppLoaderFactory INSTANCE = new AppLoaderFactory();

    private volatile Context context;

    public static AppLoaderFactory g() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
