// Stands in for the platform's remote switch service behind WnsConfigProxy: a table of switches,
// set by whoever plays the platform's part; an unset switch answers the caller's default.
package com.tencent.qqmini.sdk.server;

import com.tencent.qqmini.sdk.launcher.core.proxy.WnsConfigProxy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WnsConfigServer implements WnsConfigProxy {

    private final Map<String, Boolean> toggles = new ConcurrentHashMap<>();

    public void setToggle(String key, boolean enabled) {
        toggles.put(key, enabled);
    }

    @Override
    public boolean getToggleEnableStatus(String key, boolean defaultValue) {
        Boolean enabled = toggles.get(key);
        return enabled != null ? enabled : defaultValue;
    }
}
