package dynamic.bridge.plugin

/**
 * The page a plugin instance is built on.
 */
interface PluginDelegate
