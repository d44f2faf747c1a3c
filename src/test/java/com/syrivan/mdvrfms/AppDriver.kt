package com.syrivan.mdvrfms

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import com.google.android.material.navigation.NavigationView
import commonclasses.URLs
import fleet.FleetServer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Drives the app as Android does here: the stand-in fleet server, the launcher entry with the
 * permissions granted, and each started activity launched in turn.
 */
class AppDriver {
    val server = FleetServer()
    val app = RuntimeEnvironment.getApplication()

    init {
        // The server calls run at once on the caller's thread, so each answer is in when the call returns.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // So does Room's background work (its queries and invalidation checks), which runs on ArchTaskExecutor.
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(runnable: Runnable) = runnable.run()
            override fun postToMainThread(runnable: Runnable) = runnable.run()
            override fun isMainThread() = true
        })
        URLs.PRODUCTION_URL = server.start(0, "stubs/fleet.json")
        grantPermissions()
    }

    /** The manifest's permissions, as a user who accepted the prompt (and the installer) grants them. */
    fun grantPermissions() = shadowOf(app).grantPermissions(
        *app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions)

    /** Runs the main looper, its delayed posts included, for the given time of its clock. */
    fun settle(millis: Long = 1500) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get().also { settle() }

    fun launcher(): Activity = launch(Splash::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    /** Launches the activity the app started last, or null when it started none. */
    fun next(): Activity? {
        var intent: Intent? = null
        while (true) intent = shadowOf(app).nextStartedActivity ?: break
        return intent?.let { launch(Class.forName(it.component!!.className).asSubclass(Activity::class.java), it) }
    }

    /** Follows the started activities from the launcher until the app stops starting new ones. */
    fun start(): Activity {
        var screen = launcher()
        while (true) screen = next() ?: return screen
    }

    /** Picks a drawer item of the screen's NavigationView [nav], as a tap on it does; answers the screen it opens. */
    fun drawer(screen: Activity, nav: Int, item: Int): Activity? {
        screen.findViewById<NavigationView>(nav).menu.performIdentifierAction(item, 0)
        settle()
        return next()
    }

    /** Types into two fields and presses the button, as a user does; answers the screen that opens. */
    fun fill(screen: Activity, first: Int, second: Int, button: Int, a: String, b: String): Activity? {
        screen.findViewById<TextView>(first).text = a
        screen.findViewById<TextView>(second).text = b
        screen.findViewById<View>(button).performClick()
        settle()
        return next()
    }

    /** From the launcher on a fresh install through the client and user logins: answers the dashboard. */
    fun login(user: String = "ravi", password: String = "ravi123"): Activity {
        val userLogin = fill(start(), R.id.edt_clinet_name_login, R.id.edt_client_password_login, R.id.btn_client_login, "acme", "acme123")!!
        return fill(userLogin, R.id.edt_user_name_login, R.id.edt_user_password_login, R.id.btn_user_login, user, password)!!
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && "${view.text}${view.hint ?: ""}".isNotBlank() -> listOf(view.text.ifBlank { view.hint }.toString())
        else -> emptyList()
    }

    fun stop() {
        RxJavaPlugins.reset()
        ArchTaskExecutor.getInstance().setDelegate(null)
        server.stop()
    }
}
