/*
 * Holds one shared Otto bus in a single-value enum and delivers every post on the main thread. The
 * companion methods forward post, register and unregister to that bus, printing and swallowing any
 * exception so that callers never see a failure.
 */
package com.dratetia.sfcapi.db.eventbus

import android.os.Handler
import android.os.Looper

import com.squareup.otto.Bus

enum class BusManager {
    INSTANCE;

    private val mBus = MainThreadBus()

    inner class MainThreadBus : Bus() {
        private val mHandler = Handler(Looper.getMainLooper())

        override fun post(event: Any) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event)
            } else {
                // Off the main thread, the event is queued on the main looper, so this call
                // returns before any subscriber runs.
                mHandler.post {
                    super.post(event)
                }
            }
        }
    }

    companion object {
        fun post(event: Any) {
            try {
                INSTANCE.mBus.post(event)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun register(target: Any) {
            try {
                INSTANCE.mBus.register(target)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun unregister(target: Any) {
            try {
                INSTANCE.mBus.unregister(target)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
