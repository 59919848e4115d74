// Stands in for the mini-game SDK's host proxy that tells the account and the build kind.
package com.tencent.qqmini.sdk.launcher.core.proxy;

public interface MiniAppProxy {
    String getAccount();

    boolean isDebugVersion();
}
