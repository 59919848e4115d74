// Stands in for the mini-game SDK's WnsConfigProxy: the host's remote switches
// (com.tencent.qqmini.sdk.server.WnsConfigServer answers it here).
package com.tencent.qqmini.sdk.launcher.core.proxy;

public interface WnsConfigProxy {

    boolean getToggleEnableStatus(String key, boolean defaultValue);
}
