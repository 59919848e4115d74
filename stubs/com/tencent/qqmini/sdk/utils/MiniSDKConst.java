// Stands in for the mini-game SDK's constants: where its cache files live (under the host's
// cache directory).
package com.tencent.qqmini.sdk.utils;

import com.tencent.qqmini.sdk.launcher.AppLoaderFactory;

import java.io.File;

public class MiniSDKConst {

    public static String getMiniCacheFilePath() {
        return new File(AppLoaderFactory.g().getContext().getCacheDir(), "mini").getAbsolutePath();
    }
}
