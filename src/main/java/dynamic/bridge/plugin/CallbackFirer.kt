/*
 * Wraps a callback as a one-argument function, so each call sends a fire-callback command carrying
 * the host's instance id, event name and value.
 */
package dynamic.bridge.plugin

import plugin.loader.ServerCommand

class CallbackFirer(
    val host: PluginInstance,
    val eventName: String
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        fire(p1)
    }

    fun fire(value: Any?) {
        host.contextHandler.callPlugin(
            ServerCommand.ServerMethodFireCallback,
            listOf(host.instanceId, eventName, value)
        )
    }
}
