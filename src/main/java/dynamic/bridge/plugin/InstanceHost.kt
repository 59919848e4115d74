package dynamic.bridge.plugin

/**
 * The host side of one plugin instance, handed to its page.
 */
interface InstanceHost
