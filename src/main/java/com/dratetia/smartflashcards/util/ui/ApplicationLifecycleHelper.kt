package com.dratetia.smartflashcards.util.ui

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import com.dratetia.smartflashcards.util.bl.FireBaseRemoteConfigUtil
import com.dratetia.smartflashcards.view.activity.MainActivity
import java.util.concurrent.CopyOnWriteArrayList

/**
  Helper class to listen to app crossing the Foreground/Background boundary.
 * It will wait 500ms before deciding the app is Background.

 * This class is a singleton; initialise once with an application context, then
 * bind a [Listener] to handle the callbacks:
 * ```
 * ApplicationLifecycleHelper.init(application);
 * ApplicationLifecycleHelper.get().addApplicationLifecycleHelperListener(listener);
 * ```
 */

class ApplicationLifecycleHelper : Application.ActivityLifecycleCallbacks {

    /**
     * Returns whether the app is currently in the foreground.
     * @return true if the app is in the foreground, false otherwise.
     */
    var isApplicationForeground: Boolean = false
        private set

    /**
     * Returns the current activity
     * @return foregrounded activity.
     */
    var currentActivity: Activity? = null
        private set

    /**
     * Set on every pause and cleared only when a non-MainActivity resumes. The delayed check reads
     * it to tell a real backgrounding from switching between activities.
     */
    private var isApplicationPaused = true

    /**
     * Copy-on-write lets a listener add or remove itself during a callback without breaking the
     * loop.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()

    /**
     * Bound to the looper of the thread that constructs the instance, so delayed checks run on
     * that thread.
     */
    private val handler = Handler()

    fun addApplicationLifecycleHelperListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeApplicationLifecycleHelperListener(listener: Listener) {
        listeners.remove(listener)
    }

    interface Listener {
        fun onApplicationBecameForeground(activity: Activity?)
        fun onApplicationBecameBackground(activity: Activity?)
    }

    override fun onActivityPaused(activity: Activity?) {
        Log.d(TAG, "[ApplicationLifecycleHelper::onActivityPaused] : "+activity?.componentName?.className)
        isApplicationPaused = true

        // Each pause posts its own check and none is cancelled. Background is reported only if no
        // tracked activity resumed within CHECK_DELAY. For example, pause at t=0 and resume at
        // t=200 ms, and the check at 500 ms logs "Still foreground".
        handler.postDelayed(
            {
                if (isApplicationForeground && isApplicationPaused) {
                    isApplicationForeground = false
                    currentActivity = null
                    Log.d(TAG, "Application went Background.")
                    for (listener in listeners) {
                        try {
                            // Receives the activity that was paused, although currentActivity is
                            // already null by now.
                            listener.onApplicationBecameBackground(activity)
                        } catch (e: Exception) {
                            Log.e(TAG, "Listener threw exception!", e)
                        }

                    }
                } else {
                    Log.d(TAG, "Still foreground.")
                }
            },
            CHECK_DELAY
        )
    }

    override fun onActivityResumed(activity: Activity?) {
        Log.d(TAG, "[ApplicationLifecycleHelper::onActivityResumed] : "+activity?.componentName?.className)
        // MainActivity is excluded from tracking. Its resume only schedules a config fetch and
        // leaves the paused flag, foreground state and currentActivity untouched.
        if(activity != null && activity.componentName.className == MainActivity::class.java.name){
            updateFirebaseConfig()
            return
        }
        if(activity != null && activity.componentName.className != MainActivity::class.java.name) {
            isApplicationPaused = false
            // Listeners fire only on the background-to-foreground transition. Moving between
            // activities while already foreground only updates currentActivity.
            val wasBackground = !isApplicationForeground
            isApplicationForeground = true
            currentActivity = activity
            if (wasBackground) {
                Log.d(TAG, "Application came to Foreground.")
                updateFirebaseConfig()
                for (listener in listeners) {
                    try {
                        listener.onApplicationBecameForeground(activity)
                    } catch (e: Exception) {
                        Log.e(TAG, "Listener threw exception!", e)
                    }

                }
            }else {
                Log.d(TAG, " Application Still in Foreground.")
            }
        }
    }

    private fun updateFirebaseConfig() {
        // A fresh Handler per call, so every qualifying resume schedules its own fetch 500 ms
        // later.
        Handler().postDelayed({
            FireBaseRemoteConfigUtil.fetchRemoteConfig()
        }, 500.toLong())
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
        //unused
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        //unused
    }

    override fun onActivityStarted(activity: Activity?) {
        //unused
    }

    override fun onActivityDestroyed(activity: Activity?) {
       //unused
    }

    override fun onActivityStopped(activity: Activity?) {
       //unused
    }

    companion object {

        val TAG:String = ApplicationLifecycleHelper::class.java.name

        /**
         * Grace period, in milliseconds, before a pause counts as going to background.
         */
        private val CHECK_DELAY:Long = 500

        private var instance: ApplicationLifecycleHelper? = null

        /**
         * Initialise Helper class with application Context.
         */
        fun init(application: Application): ApplicationLifecycleHelper? {
            // Registers the callbacks only on the first call. Later calls return the same
            // instance.
            if (instance == null) {
                instance = ApplicationLifecycleHelper()
                application.registerActivityLifecycleCallbacks(instance)
            }
            return instance
        }

        /**
         * Get singleton instance of Helper class, initialising if necessary.
         * @param application Application Context for initialisation if necessary. Must not be null.
         * @return Instance of ApplicationLifecycleHelper for binding Listener
         */
        fun get(application: Application): ApplicationLifecycleHelper? {
            if (instance == null) {
                init(application)
            }
            return instance
        }

        /**
         * Get singleton instance of Helper class, initialising if necessary.
         * @param context Application Context for initialisation if necessary. Will try to access Application instance.
         * @return Instance of ApplicationLifecycleHelper for binding Listener
         */
        fun get(context: Context): ApplicationLifecycleHelper? {
            if (instance == null) {
                val applicationContext = context.applicationContext
                if (applicationContext is Application) {
                    init(applicationContext)
                } else {
                    // The Application is required to register lifecycle callbacks.
                    throw IllegalStateException("ApplicationLifecycleHelper is not initialised and cannot obtain the Application object")
                }
            }
            return instance
        }

        /**
         * Get singleton instance of Helper class if possible.
         * Requires preceding call to init() or get() with parameters.
         * @return Instance of ApplicationLifecycleHelper for binding Listener
         */
        fun get(): ApplicationLifecycleHelper? {
            // Never creates the instance, unlike the parameterised overloads.
            if (instance == null) {
                throw IllegalStateException("ApplicationLifecycleHelper is not initialised - invoke at least once with parameterised init/get")
            }
            return instance
        }
    }
}
