package plugin.cache

import android.util.ArrayMap
import dynamic.bridge.plugin.PluginInstance
import java.lang.ref.WeakReference
import java.util.concurrent.locks.ReentrantReadWriteLock

class ExportCache(core: PluginInstance) {
    val lock = ReentrantReadWriteLock()
    val exports = ArrayMap<String, ModuleInstance?>()
    /**
     * Held weakly so the cache does not keep the plugin core alive.
     */
    var core: WeakReference<PluginInstance>? = WeakReference<PluginInstance>(core)

    /**
     * Reads share the lock, so lookups can run together; a null result means either no entry or a
     * stored null.
     */
    fun getExport(name: String): ModuleInstance? {
        var result: ModuleInstance?
        lock.readLock().lock()
        try {
            result = exports.get(name)
        } finally {
            lock.readLock().unlock()
        }
        return result
    }
}
