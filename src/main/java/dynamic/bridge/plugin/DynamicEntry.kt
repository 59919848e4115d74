package dynamic.bridge.plugin

import plugin.loader.MethodCall
import plugin.loader.ServerCommand

/**
 * The entry a loaded plugin exposes; methodName is a ServerCommand ordinal.
 */
interface DynamicEntry {
    /**
     * Gives the plugin the host side it calls back through.
     */
    fun attach(callback: PluginCallback)

    /**
     * Host and plugin must share one ServerCommand order, or a number reaches the wrong method.
     */
    fun invokePlugin(methodName: Int, arg1: Any?, arg2: Any?, arg3: Any?, arg4: Any?, arg5: Any?, arg6: Any?): Any?

    /**
     * The host side the plugin is attached to.
     */
    interface PluginCallback {
        /**
         * Receives the plugin's calls back into the host; unset, they are dropped.
         */
        var callback: ((MethodCall, List<*>) -> Any?)?

        fun callPlugin(method: ServerCommand, args: List<Any?>): Any?

        /**
         * What the plugin calls to reach the host's handler for methodId.
         */
        fun callHost(methodId: Int, args: List<Any?>): Any? = callback?.invoke(MethodCall(methodId), args)
    }
}
