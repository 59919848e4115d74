package plugin.loader

import com.tencent.qqmini.sdk.launcher.log.QMLog
import dynamic.bridge.plugin.DynamicEntry
import plugin.error.ValueConverter

class PluginDexHandler : DynamicEntry.PluginCallback {
    var dexClassLoader: DynamicDexClassLoader? = null

    fun getDexClassLoader(dexPath: String, nativeLibraryDir: String): DynamicDexClassLoader {
        return dexClassLoader ?: DynamicDexClassLoader.instance(dexPath, PluginDexHandler::class.java.classLoader!!, nativeLibraryDir)
            .also { dexClassLoader = it }
    }

    var host: DynamicEntry? = null
    override var callback: ((MethodCall, List<*>) -> Any?)? = null
    override fun callPlugin(method: ServerCommand, args: List<Any?>): Any? {
        val arguments = args.map { arg -> arg?.let { ValueConverter.convert(it) } }.toMutableList()
        // The host always takes exactly six arguments
        val fixed = when {
            // Longer argument lists are cut to the first six; anything past the sixth is dropped
            // without notice.
            arguments.size >= 6 -> arguments.subList(0, 6)
            else -> {
                // Shorter lists are padded with nulls, so a call with no arguments sends six
                // nulls.
                while (arguments.size < 6) arguments.add(null)
                arguments
            }
        }
        val (arg1, arg2, arg3, arg4, arg5) = fixed
        // Kotlin destructuring on a list stops at five components, so the sixth is read by index.
        val arg6 = fixed[5]

        return try {
            host?.invokePlugin(
                methodName = method.ordinal,
                arg1 = arg1, arg2 = arg2, arg3 = arg3,
                arg4 = arg4, arg5 = arg5, arg6 = arg6
            )
        } catch (e: Throwable) {
            QMLog.e("DynamicCore_PluginDexHandler", "callPlugin Throwable:$e")
            null
        }
    }

}
