package minigame.runtime.core.util.common.network

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

object NetworkUtils {
    /**
     * 1 Wi-Fi; on a mobile network its generation 2..5, 6 when unknown; 0 otherwise.
     */
    @Suppress("DEPRECATION")
    fun getActiveNetworkType(context: Context): Int {
        // A missing service also ends as 0.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = manager?.activeNetworkInfo
        // A network that is present but not connected counts as none.
        if (info == null || !info.isConnected) return 0
        // Other transports, such as Ethernet, give 0.
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> 1
            ConnectivityManager.TYPE_MOBILE -> when (info.subtype) {
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> 2
                TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B,
                TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> 3
                // IWLAN, mobile service carried over Wi-Fi, is counted as 4G together with LTE.
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> 4
                // Any subtype not listed here, including newer ones, falls to 6.
                TelephonyManager.NETWORK_TYPE_NR -> 5
                else -> 6
            }
            else -> 0
        }
    }
}
