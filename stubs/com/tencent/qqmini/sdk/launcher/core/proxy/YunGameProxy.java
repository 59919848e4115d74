// Stands in for the mini-game SDK's YunGameProxy: the host's way to the cloud-game service, which
// gives the path of the cloud-game plugin (com.tencent.qqmini.sdk.server.YunGameServer answers it here).
package com.tencent.qqmini.sdk.launcher.core.proxy;

public interface YunGameProxy {
    void init();

    /** Answers {"path": the plugin file}, or a failure. */
    void getDynamicPath(AsyncResult result);
}
