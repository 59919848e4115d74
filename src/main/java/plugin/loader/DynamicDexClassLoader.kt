package plugin.loader

import dalvik.system.DexClassLoader

/**
 * Parent-first delegation means a host class shadows a plugin class of the same name.
 */
class DynamicDexClassLoader(dexPath: String, parent: ClassLoader, nativeLibraryDir: String) :
    DexClassLoader(dexPath, null, nativeLibraryDir, parent) {

    companion object {
        fun instance(dexPath: String, parent: ClassLoader, nativeLibraryDir: String): DynamicDexClassLoader =
            DynamicDexClassLoader(dexPath, parent, nativeLibraryDir)
    }
}
