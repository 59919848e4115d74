/*
 * Keeps the open-SDK settings (QQ and WeChat app IDs and an OAuth flag) in an MMKV store and an
 * in-memory OpenSdkConfig cache. The first access to the object opens the store and imports the
 * old SharedPreferences data. getOpenSdkConfig builds the cache from storage when it is empty.
 * initOpenSdkConfig and updateOpenSdkConfigAppId write to storage, and they change the cache under
 * the OpenSdkConfig class lock.
 */
package com.tencent.qqmini.minigame.manager

import android.text.TextUtils

import com.tencent.qqmini.MMKVDelegate
import com.tencent.qqmini.minigame.opensdk.config.OpenSdkConfig
import com.tencent.qqmini.sdk.launcher.AppLoaderFactory
import com.tencent.qqmini.sdk.launcher.log.QMLog

object MiniGameOpenSdkDataStorage {
    private const val TAG = "MiniGameOpenSdkDataProvider"
    private const val KEY_OPEN_SDK_QQ_APP_ID = "key_open_sdk_qq_app_id"
    private const val KEY_OPEN_SDK_WX_APP_ID = "key_open_sdk_wx_app_id"
    private const val KEY_OPEN_SDK_IS_USE_OAUTH = "key_open_sdk_use_oauth"
    const val KEY_WX_LOGIN_STATE = "key_wx_login_state"

    @JvmField
    @Volatile
    var cachedConfig: OpenSdkConfig? = null

    @JvmField
    var mmkvDelegate: MMKVDelegate? = null

    /**
     * Runs once, on first access to the object, so the SharedPreferences file is imported and
     * emptied at that moment.
     */
    init {
        val context = AppLoaderFactory.g().context
        mmkvDelegate = MMKVDelegate(context, "QQMiniGameOpenSDK")
        mmkvDelegate?.importFromSharedPreferences(context, "mini_game_sdk_open_sdk_external")
    }

    @JvmStatic
    fun clear() {
        mmkvDelegate?.clear()
    }

    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return mmkvDelegate?.getBoolean(key, defaultValue) ?: defaultValue
    }

    @JvmStatic
    fun getString(key: String, defaultValue: String?): String? {
        // Returns defaultValue when there is no delegate or the lookup yields null.
        return mmkvDelegate?.getString(key, defaultValue) ?: defaultValue
    }

    @JvmStatic
    fun removeKey(key: String) {
        mmkvDelegate?.removeKey(key)
    }

    @JvmStatic
    fun saveBoolean(key: String, value: Boolean) {
        mmkvDelegate?.saveBoolean(key, value)
    }

    @JvmStatic
    fun saveString(key: String, value: String?) {
        mmkvDelegate?.saveString(key, value)
    }

    /**
     * Reports false while no config exists, that is, when storage holds no app ID and
     * initOpenSdkConfig was never called.
     */
    fun getIsUseOauth() : Boolean {
        return getOpenSdkConfig()?.isUseOauth ?: false
    }

    fun getOpenSdkConfig(): OpenSdkConfig? {
        if (cachedConfig == null) {
            val qqOpenAppId = getString(KEY_OPEN_SDK_QQ_APP_ID, null)
            val wxOpenAppId = getString(KEY_OPEN_SDK_WX_APP_ID, null)
            val isUseOauth = getBoolean(KEY_OPEN_SDK_IS_USE_OAUTH, false)
            QMLog.d(TAG, "get config from mmkv isUseOauth:$isUseOauth qqOpenAppId:$qqOpenAppId wxOpenAppId:$wxOpenAppId")
            // appId 两个，可以只设置一个
            if (!TextUtils.isEmpty(qqOpenAppId) || !TextUtils.isEmpty(wxOpenAppId)) {
                synchronized(OpenSdkConfig::class.java) {
                    cachedConfig = OpenSdkConfig.Builder()
                        .setQqOpenAppId(qqOpenAppId)
                        .setWxOpenAppId(wxOpenAppId)
                        .setUseOauth(isUseOauth)
                        .build(AppLoaderFactory.g().context)
                }
            }
        }
        QMLog.d(TAG, "getOpenSdkConfig: $cachedConfig")
        return cachedConfig
    }

    fun getQQOpenAppId(): String? {
        return getOpenSdkConfig()?.qqOpenAppId
    }

    fun getWXOpenAppId(): String? {
        return getOpenSdkConfig()?.wxOpenAppId
    }

    fun initOpenSdkConfig(config: OpenSdkConfig) {
        QMLog.d(TAG, "initOpenSdkConfig: $config")
        // An existing cache is replaced outright, not merged; the log line only records that.
        if (cachedConfig != null) {
            QMLog.i(TAG, "open sdk already init, reset!")
        }
        synchronized(OpenSdkConfig::class.java) {
            cachedConfig = config
            saveString(KEY_OPEN_SDK_QQ_APP_ID, config.qqOpenAppId)
            saveString(KEY_OPEN_SDK_WX_APP_ID, config.wxOpenAppId)
            saveBoolean(KEY_OPEN_SDK_IS_USE_OAUTH, config.isUseOauth)
        }
    }

    fun updateOpenSdkConfigAppId(qqAppId: String?, wxAppId: String?) {
        QMLog.d(TAG, "updateOpenSdkConfigAppId qqAppId:$qqAppId wxAppId:$wxAppId")
        synchronized(OpenSdkConfig::class.java) {
            // With no cache, the IDs go only to storage and the next getOpenSdkConfig builds from
            // them; the OAuth flag is left as stored.
            if (cachedConfig != null) {
                cachedConfig?.qqOpenAppId = qqAppId
                cachedConfig?.wxOpenAppId = wxAppId
            }
            saveString(KEY_OPEN_SDK_QQ_APP_ID, qqAppId)
            saveString(KEY_OPEN_SDK_WX_APP_ID, wxAppId)
        }
        QMLog.d(TAG, "after updateOpenSdkConfigAppId openSdkConfig$cachedConfig")
    }
}
