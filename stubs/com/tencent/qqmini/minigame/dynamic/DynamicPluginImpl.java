// Stands in for the cloud-game plugin that PluginInstance loads: it keeps the instances the host
// creates, records the calls and fired callbacks per instance, and answers the host's module from
// what it is sent: initTorlaZa attaches a game view to the given root view and reports it, the
// screen and zero progress; startTorlaZa reports full progress and the start result for the given
// callback id (a start without a game id fails).
package com.tencent.qqmini.minigame.dynamic;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import dynamic.bridge.plugin.DynamicEntry;
import plugin.loader.ServerCommand;

public class DynamicPluginImpl implements DynamicEntry {
    /** instance id → plugin name */
    public final Map<String, String> instances = new ConcurrentHashMap<>();
    /** [instanceId, method, data] of each update and module-method call, in order */
    public final List<List<Object>> calls = new CopyOnWriteArrayList<>();
    /** "instanceId callbackId" → the value fired */
    public final Map<String, Object> fired = new ConcurrentHashMap<>();
    private PluginCallback host;

    @Override
    public void attach(PluginCallback callback) {
        host = callback;
    }

    @Override
    public Object invokePlugin(int methodName, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
        switch (ServerCommand.values()[methodName]) {
            case ServerCreateInstance:
                instances.put((String) arg1, (String) arg2);
                break;
            case ServerDestroyInstance:
                instances.remove((String) arg1);
                break;
            case ServerUpdateInstance:
                calls.add(Arrays.asList(arg1, arg2, arg3));
                break;
            case ServerMethodCallModuleMethod:
                calls.add(Arrays.asList(arg1, arg2, arg3));
                try {
                    answer((String) arg1, (String) arg2, arg3, arg4);
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
                break;
            case ServerMethodFireCallback:
                fired.put(arg1 + " " + arg2, arg3 == null ? JSONObject.NULL : arg3);
                break;
        }
        return null;
    }

    private void answer(String id, String method, Object data, Object args) throws JSONException {
        switch (method) {
            case "initTorlaZa": {
                Map<?, ?> options = (Map<?, ?>) args;
                ViewGroup root = (ViewGroup) options.get("rootView");
                View game = new View(root.getContext());
                root.addView(game, 0);
                callModule(id, "onGameViewAttached", game);
                callModule(id, "onScreenChange", new JSONObject().put("isLandScape", options.get("isLandscape")).toString());
                callModule(id, "onLoadProgress", new JSONObject().put("progressStatus", 0).toString());
                break;
            }
            case "startTorlaZa": {
                JSONObject options = new JSONObject((String) ((Map<?, ?>) data).get("options"));
                boolean known = !options.optString("gameId").isEmpty();
                if (known) {
                    callModule(id, "onLoadProgress", new JSONObject().put("progressStatus", 100).toString());
                }
                callModule(id, "onStartGameCallback", new JSONObject()
                        .put("callbackId", options.optInt("callbackId"))
                        .put("errCode", known ? 0 : -1)
                        .put("errMsg", known ? "ok" : "no gameId").toString());
                break;
            }
            default:
                break;
        }
    }

    /** Calls the host module's method as the plugin does: through handler 1, without a callback id. */
    public Object callModule(String id, String method, Object data) {
        return host.callHost(1, Arrays.asList(id, instances.get(id), method, data, ""));
    }
}
