/*
 * Sets up one dex-loaded plugin runtime per page and carries calls both ways. init creates the dex
 * handler and loads and attaches an entry object. It installs a callback that dispatches incoming
 * calls by method id to methodHandlers, registers handler 1 for module method calls, and then asks
 * the plugin to create this instance. Outgoing calls all go through contextHandler.callPlugin
 * tagged with instanceId: module methods, appear/disappear updates and destroy. init must
 * therefore run first, because contextHandler is lateinit.
 */
package dynamic.bridge.plugin

import android.content.Context
import android.util.SparseArray
import com.tencent.qqmini.sdk.launcher.log.QMLog
import kotlin.jvm.internal.Ref
import plugin.cache.ExportCache
import plugin.cache.ExportLoader
import plugin.cache.ModuleInstance
import plugin.loader.MethodCall
import plugin.loader.PluginDexHandler
import plugin.loader.ServerCommand
import torlaza.page.TorlaZaPage

class PluginInstance(val delegate: PluginDelegate) : PluginMethod, InstanceHost {
    companion object {
        /**
         * Shared by all instances and incremented once per constructed instance, so ids run "0",
         * "1", "2" and so on.
         */
        var nextInstanceId: Long = 0;
    }

    lateinit var contextHandler: PluginDexHandler;
    lateinit var clientHandler: ExportCache;
    @JvmField var creator: (() -> ModuleInstance)? = null;
    val instanceId = (nextInstanceId++).toString();
    /**
     * Keyed by the incoming method id; init registers only id 1.
     */
    val methodHandlers = SparseArray<Function2<MethodCall, List<*>, Any?>>();
    lateinit var pluginName: String;

    /**
     * The delegate must be a TorlaZaPage, or the cast throws ClassCastException during
     * construction.
     */
    init {
        (delegate as TorlaZaPage).bindRuntime(this);
    }

    fun init(context: Context, contextCode: String, pluginName: String, params: Map<String, Any?>) {
        this.pluginName = pluginName;
        contextHandler = PluginDexHandler();
        val libPath = context.applicationInfo.nativeLibraryDir;
        QMLog.i("DynamicCore", "init contextCode:${contextCode}, pluginName:${pluginName} library:${libPath}");
        try {
            val data = contextHandler.getDexClassLoader(contextCode, libPath)
                .loadClass("com.tencent.qqmini.minigame.dynamic.DynamicPluginImpl").newInstance() as DynamicEntry;
            data.attach(contextHandler);
            contextHandler.host = data;
        } catch (t: Throwable) {
            QMLog.e("DynamicCore_PluginDexHandler", "init Throwable:$t");
        }

        // Dispatches an incoming call to the handler registered for its method id.
        val callback: (MethodCall, List<*>) -> Any? = { method, args ->
            methodHandlers[method.id]?.invoke(method, args)
        };
        contextHandler.callback = callback;

        clientHandler = ExportCache(this);
        methodHandlers.put(1) {
                method, args ->
            // args: [2] method name, [3] data, [4] callback id (empty when there is none)
            val callbackId = args[4] as String?;
            // A null or empty id yields no firer, so the module method receives null as its
            // callback.
            val firer = if (callbackId != null && callbackId.isNotEmpty()) CallbackFirer(this, callbackId) else null;
            val moduleName = this.pluginName;
            val methodName = args[2] as String;
            val data = args[3];
            val ref = Ref.ObjectRef<ModuleInstance?>();
            ref.element = clientHandler.getExport(moduleName);
            // On a cache miss the loader runs under the cache's write lock and the export is read
            // again; if it is still null, the call below is skipped.
            if (ref.element == null) {
                val lock = clientHandler.lock;
                val loader = ExportLoader(clientHandler, ref, moduleName);
                try {
                    lock.writeLock().lock();
                    loader.invoke();
                } finally {
                    lock.writeLock().unlock();
                }
                ref.element = clientHandler.getExport(moduleName);
            }
            ref.element?.call(methodName, data, firer);
        };
        // Sent only after the callback and handler 1 are installed.
        contextHandler.callPlugin(ServerCommand.ServerCreateInstance, listOf(instanceId, pluginName, params));
    }
    fun destroy() {
        contextHandler.callPlugin(ServerCommand.ServerDestroyInstance, listOf(instanceId));
        // Clears the handler's references to the loader and entry object; contextHandler itself is
        // kept.
        contextHandler.dexClassLoader = null;
        contextHandler.host = null;
    }

    fun setCreator(creator: () -> ModuleInstance) {
        this.creator = creator;
    }

    fun callModuleMethod(method: String, data: Any? = null, args: Any? = null): Any? =
        contextHandler.callPlugin(ServerCommand.ServerMethodCallModuleMethod, listOf(instanceId, method, data, args));
    /**
     * Forwards with args always null.
     */
    override fun callMethod(method: String, data: Map<String, Any>): Any? =
        callModuleMethod(method, data, null);

    /**
     * Both notifications send an update named for the event, with a one-entry map whose value is
     * "1".
     */
    fun notifyDisappear() {
        contextHandler.callPlugin(ServerCommand.ServerUpdateInstance, listOf(instanceId, "didDisappear", mapOf<String, Any?>("didDisappear" to "1")));
    }
    fun notifyAppear() {
        contextHandler.callPlugin(ServerCommand.ServerUpdateInstance, listOf(instanceId, "didAppear", mapOf<String, Any?>("didAppear" to "1")));
    }
}
