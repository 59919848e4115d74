package plugin.cache

import kotlin.jvm.internal.Ref
import plugin.error.PluginException

/**
 * Runs as a plain function, filling the cache for one name.
 */
class ExportLoader(private val cache: ExportCache, val result: Ref.ObjectRef<ModuleInstance?>, private val name: String) : () -> Unit {

    override fun invoke() {
        // A released core leaves no export; a live core without one is an error
        val instance = cache.core?.get()
        result.element = if (instance != null) {
            instance.creator?.invoke()
                ?: throw PluginException("can not find moduleExport, name: $name")
        } else {
            null
        }
        // A null is stored too when the core is gone, so later lookups find an entry.
        cache.exports[name] = result.element
    }

}
