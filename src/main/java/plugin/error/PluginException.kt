package plugin.error

/**
 * Thrown when a live plugin core has no module creator.
 */
class PluginException(message: String) : Exception(message)
