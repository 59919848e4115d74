// Stands in for LiveEventBus (com.jeremyliao.liveeventbus): a bus of keyed events; a value
// posted under a key is delivered to that key's observers on the main thread.
package com.jeremyliao.liveeventbus

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object LiveEventBus {
    private val channels = ConcurrentHashMap<String, Observable<*>>()

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> get(key: String): Observable<T> =
        channels.computeIfAbsent(key) { Observable<T>() } as Observable<T>

    class Observable<T> {
        private val observers = CopyOnWriteArrayList<(T) -> Unit>()

        fun observeForever(observer: (T) -> Unit) {
            observers.add(observer)
        }

        fun post(value: T) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                observers.forEach { it(value) }
            } else {
                Handler(Looper.getMainLooper()).post { post(value) }
            }
        }
    }
}
