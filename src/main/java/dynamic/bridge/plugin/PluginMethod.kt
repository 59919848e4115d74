package dynamic.bridge.plugin

/**
 * Calls a module method of the plugin.
 */
interface PluginMethod {
    /**
     * data holds the method's named arguments.
     */
    fun callMethod(method: String, data: Map<String, Any>): Any?
}
