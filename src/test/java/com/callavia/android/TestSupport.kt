/*
 * Starts the site server once per test class and resets its data before each test; the free
 * functions drive the Robolectric main looper until asynchronous work lands. waitUntil is the
 * core, and await, launch and loadSite wrap it around a suspending call, the launcher screen and
 * the setup view model. The remaining helpers start or leave activities, answer the permission
 * prompt and read the visible texts.
 */
package com.callavia.android

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.callavia.android.activities.AppSetupActivity
import com.callavia.android.global.AppSetupViewModel
import com.callavia.android.stubs.SiteServer
import com.callavia.android.utilities.AppController
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Starts the stand-in site server before any app of the JVM is created (its trust store must be set
 * before the first TLS use), and gives each test fresh data.
 */
abstract class SiteTest {
    @Before
    fun resetSite() {
        // Clearing sessions, used codes and push tokens here lets every test reuse the same
        // sign-in codes and tokens.
        SiteServer.reset()
        // the host creates the providers of the app's manifest; Robolectric leaves that to the run
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startSite() = SiteServer.start()
    }
}

/**
 * Runs the main looper (where Volley, loopj and view models answer), 10 ms of its clock at a time
 * so that layout passes run too, until [done] holds.
 */
fun waitUntil(seconds: Int = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!done() && System.currentTimeMillis() < end) {
        // idleFor advances the looper's fake clock so that posted and delayed work runs; the real
        // sleep gives the server threads time to answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(5)
    }
    // done is checked once more after the loop, so a condition met on the last pass still passes.
    assertTrue("timed out", done())
}

/** Runs a suspending call the way a coroutine on the main thread would, and returns its result. */
@OptIn(DelicateCoroutinesApi::class)
fun <T> await(block: suspend () -> T): T {
    var result: Result<T>? = null
    // Unconfined starts the block on this thread. runCatching keeps a thrown error as the result,
    // so getOrThrow rethrows it here, and the Result wrapper tells a null value apart from no
    // answer yet.
    GlobalScope.launch(Dispatchers.Unconfined) { result = runCatching { block() } }
    waitUntil { result != null }
    return result!!.getOrThrow()
}

/** Answers the notification permission request that the launch makes, as the reader would. */
fun answerNotificationPermission(activity: Activity, granted: Boolean) {
    val request = shadowOf(activity).lastRequestedPermission ?: return
    // Taking the permission screen off the started-activity queue lets later checks see only what
    // the app opens.
    shadowOf(activity).nextStartedActivity // the permission screen
    activity.onRequestPermissionsResult(
        request.requestCode, request.requestedPermissions,
        intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED)
    )
}

/** The texts shown on screen under [view], in layout order. */
fun visibleTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Launches the app's launcher screen with that intent, answers its permission request and waits for what it opens or shows. */
fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)): AppSetupActivity {
    val splash = Robolectric.buildActivity(AppSetupActivity::class.java, intent).setup().get()
    answerNotificationPermission(splash, granted = true)
    // Captured before waiting, so that a new dialog can be told apart from one already showing;
    // peek leaves the started activity for the caller to read.
    val prompt = ShadowDialog.getLatestDialog() // the site's prompt for a launch with extras
    waitUntil { shadowOf(splash).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() !== prompt }
    return splash
}

/** Loads the site's config and recently published items the way the launch does. */
fun loadSite() {
    val setup = AppSetupViewModel()
    setup.loadData()
    waitUntil { setup.dataLoaded.value == true }
}

/** Leaves [activity] as the reader's back press does, without running the looper, so answers on their way arrive later. */
fun leave(activity: Activity) =
    InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(activity); callActivityOnStop(activity); callActivityOnDestroy(activity) }

inline fun <reified T : Activity> start(intent: Intent? = null): T =
    Robolectric.buildActivity(T::class.java, intent).setup().get()

val app: AppController get() = AppController.getInstance()
