/*
 * Opens the site's emailed sign-in link in AppSetupActivity and checks what the saved preferences
 * show afterwards. A code is accepted once. The second test spends guest-code-1, then tries it
 * again along with a made-up code, and each try must bring up the login-failed dialog and leave
 * the reader signed out.
 */
package com.callavia.android

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.callavia.android.activities.AppSetupActivity
import com.callavia.android.activities.MainActivity
import com.callavia.android.db.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SignInTest : SiteTest() {

    private fun openLink(code: String) = start<AppSetupActivity>(
        Intent(Intent.ACTION_VIEW, Uri.parse("https://news-site.example/user/login?token=$code"))
    )

    @Test
    fun anEmailedLinkSignsTheReaderIn() {
        start<MainActivity>()
        val link = openLink("reader-code-1")
        waitUntil { link.isFinishing }
        assertTrue(Prefs.isLoggedIn())
        assertEquals("reader@news-site.example", Prefs.getUserName())
        assertTrue(Prefs.isEntitled())
    }

    @Test
    fun aUsedOrMadeUpCodeShowsTheErrorAndLeavesTheReaderOut() {
        start<MainActivity>()
        val first = openLink("guest-code-1")
        waitUntil { first.isFinishing }
        // The server still counts the code as used after this logout, so the next try is refused
        // with 401.
        Prefs.logout()
        for (code in listOf("guest-code-1", "made-up")) {
            val link = openLink(code)
            waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(visibleTexts(dialog.window!!.decorView).contains(link.getString(R.string.login_failed)))
            assertFalse(link.isFinishing || Prefs.isLoggedIn())
            dialog.dismiss()
        }
    }
}
