// Stands in for the cloud-game service behind YunGameProxy: it keeps the cloud-game plugin
// (com.tencent.qqmini.minigame.dynamic.DynamicPluginImpl, packed as a jar of its class where the class
// file can be read) under the app's files dir and answers its path.
package com.tencent.qqmini.sdk.server;

import com.tencent.qqmini.sdk.launcher.AppLoaderFactory;
import com.tencent.qqmini.sdk.launcher.core.proxy.AsyncResult;
import com.tencent.qqmini.sdk.launcher.core.proxy.YunGameProxy;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

public class YunGameServer implements YunGameProxy {
    static final String PLUGIN_CLASS = "com/tencent/qqmini/minigame/dynamic/DynamicPluginImpl.class";

    private File pluginFile;

    @Override
    public void init() {
        pluginFile = new File(new File(AppLoaderFactory.g().getContext().getFilesDir(), "yungame"), "torlaza.jar");
    }

    @Override
    public void getDynamicPath(AsyncResult result) {
        JSONObject reply;
        try {
            if (!pluginFile.exists()) {
                install();
            }
            reply = new JSONObject().put("path", pluginFile.getPath());
        } catch (Exception e) {
            result.onReceiveResult(false, null);
            return;
        }
        result.onReceiveResult(true, reply);
    }

    private void install() throws Exception {
        pluginFile.getParentFile().mkdirs();
        try (InputStream in = YunGameServer.class.getClassLoader().getResourceAsStream(PLUGIN_CLASS);
             JarOutputStream out = new JarOutputStream(new FileOutputStream(pluginFile))) {
            out.putNextEntry(new ZipEntry(PLUGIN_CLASS));
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
