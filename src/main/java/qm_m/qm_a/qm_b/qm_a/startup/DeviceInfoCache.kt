package qm_m.qm_a.qm_b.qm_a.startup

/**
 * 设备信息缓存，-1 表示尚未计算
 */
object DeviceInfoCache {
    /**
     * Volatile makes a write from one thread visible to readers on other threads.
     */
    @Volatile
    var notchHeight: Int = -1

    @Volatile
    var benchmarkLevel: Int = -1
}
