/*
 * Runs the app once under Robolectric and prints its screens. The splash is set up from a launcher
 * intent, and the notification prompt is answered. The run then waits for either a started screen
 * or a dialog. The screen named by the captured intent is built and set up, given time to settle,
 * and printed the same way.
 */
package com.callavia.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.callavia.android.activities.AppSetupActivity
import com.callavia.android.stubs.SiteServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (see README): starts the stand-in site server, launches the app the way a
 * launcher does, follows it to the screen it opens and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp : SiteTest() {

    @Test
    fun start() {
        // A launcher intent makes the splash take its normal first-launch path rather than a link
        // or notification path.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(AppSetupActivity::class.java, launch).setup().get()
        // Answering the permission prompt keeps the splash from stopping on it.
        answerNotificationPermission(splash, granted = true)
        // The wait ends at whichever comes first: a started screen or a dialog such as an error.
        waitUntil(30) { shadowOf(splash).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null }
        show(splash)
        // The peek above left the intent queued, and this call takes it. When only a dialog
        // appeared there is no next screen, and the run ends here.
        val next = shadowOf(splash).nextStartedActivity ?: return
        @Suppress("UNCHECKED_CAST")
        val screenClass = Class.forName(next.component!!.className) as Class<Activity>
        val screen = Robolectric.buildActivity(screenClass, next).setup().get()
        waitUntil { screen.window.decorView.isShown }
        // The sleep gives network answers time to arrive, and the idle then runs the main-thread
        // work they posted.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        show(screen)
        SiteServer.stop()
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        visibleTexts(activity.window.decorView).forEach { println("   $it") }
        // Only a dialog that is still showing is printed.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            println("   [dialog]")
            visibleTexts(dialog.window!!.decorView).forEach { println("   $it") }
        }
    }
}
