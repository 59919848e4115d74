package plugin.loader

/**
 * A call from the plugin into the host, identified by its method id.
 */
class MethodCall(val id: Int)
