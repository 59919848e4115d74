package plugin.cache

/**
 * A module the plugin calls into by method name; a non-null callback answers the plugin later.
 */
interface ModuleInstance {
    /**
     * The return value is the immediate answer; with a null callback nothing answers later.
     */
    fun call(method: String, params: Any?, callback: ((Any?) -> Unit)?): Any?
}
