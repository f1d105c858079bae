package com.dratetia.smartflashcards.host

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.TextView
import com.google.firebase.FirebaseApp
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The host's part of running the app under Robolectric, as Android would: it launches activities
 * from intents, lets the main looper and the clock run while the app's network calls come back,
 * starts each activity the app starts, takes a finished activity through its pause, stop and
 * destroy, hands results back to the activities that asked for them, runs the services the app
 * starts, and reads what the user sees.
 */
object Host {
    private class Running(val controller: ActivityController<Activity>, val parent: Activity?, val requestCode: Int, val intent: Intent) {
        val activity: Activity get() = controller.get()
    }

    private val running = mutableListOf<Running>()

    private class Started(val controller: ServiceController<Service>, var startId: Int)

    private val services = mutableListOf<Started>()

    /**
     * Intents for other apps that the app started, newest last.
     */
    val others = mutableListOf<Intent>()

    fun launcherIntent(): Intent {
        val application = RuntimeEnvironment.getApplication()
        return application.packageManager.getLaunchIntentForPackage(application.packageName)!!
    }

    /**
     * Starts the activity the intent names, then runs the app until it settles.
     */
    fun launch(intent: Intent): Activity {
        if (running.isEmpty()) installProviders()
        start(intent, null, -1)
        return run()
    }

    /**
     * Runs the main looper and the clock in small steps until, for a while, nothing more happens;
     * returns the activity on top.
     */
    fun run(): Activity {
        var quiet = 0
        while (quiet < 25) {
            val looper = shadowOf(Looper.getMainLooper())
            followAnimations()
            // Activities are started and finished ones destroyed while the looper is busy too, as Android does
            val busy = !looper.isIdle or followStartedActivities() or returnResults() or followStartedServices() or callsInFlight()
            looper.idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            quiet = if (busy) 0 else quiet + 1
        }
        return top()
    }

    /**
     * OkHttp names the thread that runs a call after the call's URL while it runs.
     */
    private fun callsInFlight() = Thread.getAllStackTraces().keys.any { it.name.startsWith("OkHttp http") }

    fun top(): Activity = running.last { !it.activity.isFinishing }.activity

    /**
     * Recreates the activity as a configuration change does, with its saved state.
     */
    fun recreate(activity: Activity): Activity {
        running.single { it.activity === activity }.controller.recreate()
        return run()
    }

    /**
     * The texts of the shown views of the top activity's window, and of its dialogs.
     */
    fun texts(activity: Activity = top()): List<String> {
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(activity.window.decorView)
        org.robolectric.shadows.ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { collect(it.window!!.decorView) }
        return texts
    }

    /**
     * Android creates the manifest's content providers when the process starts; Robolectric
     * does not. A new process has no Firebase app yet.
     */
    private fun installProviders() {
        dalvik()
        FirebaseApp.clearInstancesForTest()
        val application = RuntimeEnvironment.getApplication()
        application.packageManager.getPackageInfo(application.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
    }

    /**
     * Retrofit hands its callbacks to the main thread only on a Dalvik VM, as the app expects:
     * its platform is settled when its class is first loaded.
     */
    fun dalvik() {
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            Class.forName("retrofit2.Platform", true, Host::class.java.classLoader)
        } finally {
            System.setProperty("java.vm.name", vm)
        }
    }

    private fun start(intent: Intent, parent: Activity?, requestCode: Int) {
        val application = RuntimeEnvironment.getApplication()
        val component = intent.component ?: intent.resolveActivity(application.packageManager)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(component.className) as Class<Activity>
        running.add(Running(Robolectric.buildActivity(type, intent).setup(), parent, requestCode, intent))
    }

    /**
     * Robolectric records every started activity in one list; the one on top started it.
     */
    private fun followStartedActivities(): Boolean {
        var started = false
        while (running.isNotEmpty()) {
            val parent = running.lastOrNull { !it.activity.isFinishing }?.activity ?: running.last().activity
            val forResult = shadowOf(parent).nextStartedActivityForResult ?: break
            // Only this app's activities are started; others (a store page, a chooser) stay recorded
            if (forResult.intent.resolveActivityInfo(parent.packageManager, 0)?.packageName == parent.packageName) {
                start(forResult.intent, parent, forResult.requestCode)
                started = true
            } else {
                others.add(forResult.intent)
            }
        }
        return started
    }

    /**
     * Android draws a view that has a (legacy) Animation frame by frame, calling the view's
     * onAnimationStart() at the first frame and its onAnimationEnd() after the last. Robolectric
     * runs the animation without drawing: the host makes those calls from the animation's own
     * start and end, through its listener.
     */
    private fun followAnimations() {
        fun views(view: View): List<View> =
                listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()
        val windows = running.map { it.activity.window.decorView } + ShadowDialog.getShownDialogs().mapNotNull { it.window?.decorView }
        windows.flatMap { views(it) }.forEach { view ->
            val animation = view.animation ?: return@forEach
            val listener = animationListener.get(animation) as Animation.AnimationListener?
            if (animation.hasEnded() || listener is Drawn && listener.view === view) return@forEach
            animation.setAnimationListener(Drawn(view, if (listener is Drawn) listener.previous else listener))
            if (animation.hasStarted()) callView(view, "onAnimationStart")
        }
    }

    private val animationListener = Animation::class.java.getDeclaredField("mListener").apply { isAccessible = true }

    private class Drawn(val view: View, val previous: Animation.AnimationListener?) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {
            callView(view, "onAnimationStart")
            previous?.onAnimationStart(animation)
        }

        override fun onAnimationEnd(animation: Animation) {
            previous?.onAnimationEnd(animation)
            callView(view, "onAnimationEnd")
        }

        override fun onAnimationRepeat(animation: Animation) {
            previous?.onAnimationRepeat(animation)
        }
    }

    private fun callView(view: View, method: String) {
        View::class.java.getDeclaredMethod(method).apply { isAccessible = true }.invoke(view)
    }

    /**
     * Android creates each service the app starts and hands it the intent; Robolectric only
     * records the intent. A service that stopped itself (an IntentService, once its work is done)
     * is then destroyed, as the system does.
     */
    private fun followStartedServices(): Boolean {
        val application = RuntimeEnvironment.getApplication()
        while (true) {
            val intent = shadowOf(application).nextStartedService ?: break
            val service = intent.component ?: application.packageManager.resolveService(intent, 0)?.serviceInfo
                    ?.let { ComponentName(it.packageName, it.name) } ?: continue
            if (service.packageName != application.packageName) continue
            // A running service gets the new intent with the next start id; otherwise a new one is created
            val started = services.firstOrNull { it.controller.get().javaClass.name == service.className } ?: run {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(service.className) as Class<Service>
                Started(Robolectric.buildService(type, intent).create(), 0).also { services.add(it) }
            }
            started.controller.withIntent(intent).startCommand(0, ++started.startId)
        }
        services.filter { shadowOf(it.controller.get()).isStoppedBySelf }.forEach { services.remove(it); it.controller.destroy() }
        return services.isNotEmpty()
    }

    private fun returnResults(): Boolean {
        val finished = running.filter { it.activity.isFinishing }
        finished.forEach { done ->
            running.remove(done)
            // A finished activity is paused and stopped, hands back its result, and is destroyed
            done.controller.pause().stop()
            val parent = done.parent
            if (parent != null && done.requestCode >= 0 && !parent.isFinishing) {
                val shadow = shadowOf(done.activity)
                shadowOf(parent).receiveResult(done.intent, shadow.resultCode, shadow.resultIntent)
            }
            done.controller.destroy()
        }
        return finished.isNotEmpty()
    }

    fun reset() {
        running.clear()
        services.clear()
        others.clear()
    }
}
