// Stands in for the SDK's MMKV key-value store: one SharedPreferences file of the host per id,
// written synchronously (commit) so values outlive the object that wrote them.
package com.tencent.qqmini.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class MMKV {

    private static Context appContext;

    private final SharedPreferences sp;

    private MMKV(SharedPreferences sp) {
        this.sp = sp;
    }

    public static void qm_a(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static MMKV qm_c(String mmapID, int mode) {
        return new MMKV(appContext.getSharedPreferences("mmkv_" + mmapID, Context.MODE_PRIVATE));
    }

    public boolean qm_b(String key, String value) {
        return sp.edit().putString(key, value).commit();
    }

    public boolean qm_b(String key, int value) {
        return sp.edit().putInt(key, value).commit();
    }

    public boolean qm_b(String key, long value) {
        return sp.edit().putLong(key, value).commit();
    }

    public boolean qm_b(String key, boolean value) {
        return sp.edit().putBoolean(key, value).commit();
    }

    public String qm_a(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    public int qm_a(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    public long qm_a(String key, long defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    public boolean qm_a(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public void qm_a(String key) {
        sp.edit().remove(key).commit();
    }

    public void clearAll() {
        sp.edit().clear().commit();
    }

    /** Copies every entry of the given preferences into this store; returns how many. */
    @SuppressWarnings("unchecked")
    public int qm_a(SharedPreferences from) {
        SharedPreferences.Editor editor = sp.edit();
        Map<String, ?> all = from.getAll();
        for (Map.Entry<String, ?> e : all.entrySet()) {
            Object v = e.getValue();
            if (v instanceof String) {
                editor.putString(e.getKey(), (String) v);
            } else if (v instanceof Integer) {
                editor.putInt(e.getKey(), (Integer) v);
            } else if (v instanceof Long) {
                editor.putLong(e.getKey(), (Long) v);
            } else if (v instanceof Boolean) {
                editor.putBoolean(e.getKey(), (Boolean) v);
            } else if (v instanceof Float) {
                editor.putFloat(e.getKey(), (Float) v);
            } else if (v instanceof Set) {
                editor.putStringSet(e.getKey(), (Set<String>) v);
            }
        }
        editor.commit();
        return all.size();
    }
}
