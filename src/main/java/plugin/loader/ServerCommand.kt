package plugin.loader

/**
 * Commands sent to the plugin; the plugin receives the ordinal.
 */
enum class ServerCommand {
    /**
     * The plugin receives ordinals, so reordering or inserting entries changes what each command
     * means.
     */
    ServerCreateInstance,
    ServerDestroyInstance,
    ServerUpdateInstance,
    ServerMethodCallModuleMethod,
    ServerMethodFireCallback
}
