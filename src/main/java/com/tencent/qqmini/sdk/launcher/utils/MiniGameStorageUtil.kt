/*
 * Keeps mini game values in one key-value store opened under a fixed map id, and exposes static
 * typed get, save, remove and clear calls that Java can also use. The store is built once, on
 * first access to this object, and then takes in the values from the "pre_miniapp" shared
 * preferences. Each call checks the store for null first: reads then return the caller's default
 * and writes do nothing.
 */
package com.tencent.qqmini.sdk.launcher.utils

import com.tencent.qqmini.MMKVDelegate
import com.tencent.qqmini.sdk.launcher.AppLoaderFactory

object MiniGameStorageUtil {
  private val MMAP_ID: String = "QQMiniGameSDK"
  private var mmkvDelegate: MMKVDelegate? = null

  init {
    mmkvDelegate = MMKVDelegate(AppLoaderFactory.g().context, MMAP_ID)
    // This import runs before any get or save call completes, because it sits in the object's
    // initializer.
    mmkvDelegate!!.importFromSharedPreferences(AppLoaderFactory.g().context, "pre_miniapp")
  }

  @JvmStatic
  fun clear() {
    if (mmkvDelegate != null) {
        mmkvDelegate!!.clear()
    }
  }

  @JvmStatic
  fun getBoolean(key: String, defaultValue: Boolean): Boolean {
    return if (mmkvDelegate != null) {
        mmkvDelegate!!.getBoolean(key, defaultValue)
    } else {
        defaultValue
    }
  }

  @JvmStatic
  fun getInt(key: String, defaultValue: Int): Int {
    return if (mmkvDelegate != null) {
        mmkvDelegate!!.getInt(key, defaultValue)
    } else {
        defaultValue
    }
  }

  @JvmStatic
  fun getLong(key: String, defaultValue: Long): Long {
    return if (mmkvDelegate != null) {
        mmkvDelegate!!.getLong(key, defaultValue)
    } else {
        defaultValue
    }
  }

  @JvmStatic
  fun getString(key: String, defaultValue: String?): String? {
    var string: String? = defaultValue
    if (mmkvDelegate != null) {
        string = mmkvDelegate!!.getString(key, defaultValue)
        // A null from the store falls back to the default, so null is returned only when the
        // default itself is null.
        if (string == null) {
            string = defaultValue
        }
    }
    return string
  }

  @JvmStatic
  fun removeKey(key: String) {
    if (mmkvDelegate != null) {
        mmkvDelegate!!.removeKey(key)
    }
  }

  @JvmStatic
  fun saveBoolean(key: String, value: Boolean) {
    if (mmkvDelegate != null) {
        mmkvDelegate!!.saveBoolean(key, value)
    }
  }

  @JvmStatic
  fun saveInt(key: String, value: Int) {
    if (mmkvDelegate != null) {
        mmkvDelegate!!.saveInt(key, value)
    }
  }

  @JvmStatic
  fun saveLong(key: String, value: Long) {
    if (mmkvDelegate != null) {
        mmkvDelegate!!.saveLong(key, value)
    }
  }

  @JvmStatic
  fun saveString(key: String, value: String?) {
    if (mmkvDelegate != null) {
        mmkvDelegate!!.saveString(key, value)
    }
  }
}
