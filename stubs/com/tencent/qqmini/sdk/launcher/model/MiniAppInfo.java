// Stands in for the mini-game SDK's description of a running mini app.
package com.tencent.qqmini.sdk.launcher.model;

public class MiniAppInfo {

    public LaunchParam launchParam = new LaunchParam();

    public static class LaunchParam {
        public boolean isRenderMode;
    }
}
