/*
 * Fills the shared cache of notch height and benchmark level, holding the activity only weakly.
 * Each value is computed only while it still reads -1, so a repeat run skips lookups that are
 * already done.
 */
package qm_m.qm_a.qm_b.qm_a.startup

import android.app.Activity
import com.tencent.qqmini.sdk.core.utils.DeviceUtil
import com.tencent.qqmini.sdk.utils.ImmersiveUtils
import java.lang.ref.WeakReference

/**
 * 设备信息初始化后台任务
 */
class DeviceInitTask(
    private val activityRef: WeakReference<Activity>
) : Runnable {

    override fun run() {
        val activity = activityRef.get() ?: return
        if (DeviceInfoCache.notchHeight == -1) {
            DeviceInfoCache.notchHeight = ImmersiveUtils.getNotchHeight(activity, activity)
        }
        if (DeviceInfoCache.benchmarkLevel == -1) {
            DeviceInfoCache.benchmarkLevel = DeviceUtil.getDeviceBenchmarkLevel()
        }
    }

}
