// Stands in for the mini-game SDK's DeviceUtil: only the device benchmark level, judged from the
// processor count (1 low, 2 middle, 3 high).
package com.tencent.qqmini.sdk.core.utils;

public class DeviceUtil {

    public static int getDeviceBenchmarkLevel() {
        int cores = Runtime.getRuntime().availableProcessors();
        if (cores >= 8) {
            return 3;
        }
        return cores >= 4 ? 2 : 1;
    }
}
