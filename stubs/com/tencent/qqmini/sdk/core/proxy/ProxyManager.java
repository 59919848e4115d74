// Stands in for the mini-game SDK's proxy registry: the host registers its implementation of a
// proxy interface and the SDK looks it up by that interface.
package com.tencent.qqmini.sdk.core.proxy;

import java.util.concurrent.ConcurrentHashMap;

public class ProxyManager {

    private static final ConcurrentHashMap<Class<?>, Object> PROXIES = new ConcurrentHashMap<>();

    public static <T> void register(Class<T> clazz, T proxy) {
        PROXIES.put(clazz, proxy);
    }

    /** The registered proxy, or null when none is registered. */
    public static <T> T get(Class<T> clazz) {
        return clazz.cast(PROXIES.get(clazz));
    }
}
