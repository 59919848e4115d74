/*
 * Wraps one MMKV instance opened under a given ID and forwards typed reads and writes, key removal
 * and clearing to it. The constructor calls MMKV.qm_a(context) before opening that instance with
 * qm_c(mmapID, 2). importFromSharedPreferences hands a SharedPreferences file to the instance and
 * then empties that file.
 */
package com.tencent.qqmini

import android.content.Context
import android.content.SharedPreferences

import com.tencent.qqmini.mmkv.MMKV

// 委托到MMKV
class MMKVDelegate(context: Context, mmapID: String) {

    @JvmField
    val mmkv: MMKV

    init {
        MMKV.qm_a(context)
        mmkv = MMKV.qm_c(mmapID, 2)
    }

    fun saveString(key: String, value: String?) {
        mmkv.qm_b(key, value)
    }

    fun getString(key: String, defaultValue: String?): String? {
        return mmkv.qm_a(key, defaultValue)
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return mmkv.qm_a(key, defaultValue)
    }

    fun saveInt(key: String, value: Int) {
        mmkv.qm_b(key, value)
    }

    fun getLong(key: String, defaultValue: Long): Long {
        return mmkv.qm_a(key, defaultValue)
    }

    fun saveLong(key: String, value: Long) {
        mmkv.qm_b(key, value)
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return mmkv.qm_a(key, defaultValue)
    }

    fun saveBoolean(key: String, value: Boolean) {
        mmkv.qm_b(key, value)
    }

    fun removeKey(key: String) {
        mmkv.qm_a(key)
    }

    fun clear() {
        mmkv.clearAll()
    }

    fun importFromSharedPreferences(context: Context, spName: String) {
        val sp: SharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
        mmkv.qm_a(sp)
        // apply() empties the in-memory preferences at once and writes to disk in the background,
        // so a second import of the same name hands over an empty file.
        sp.edit().clear().apply()
    }
}
