/*
 * Shows AlertDialogs built from prompts in Configuration. actionTriggered finds the first prompt
 * whose action number matches and shows it with an OK button. getUpgradeRequiredPrompt compares
 * this package's version code with minAppVersion and returns the upgrade prompt only when the app
 * is older. showUpgradeRequiredDialog shows that prompt in a dialog that back presses and outside
 * taps cannot close; its button opens this package's store page.
 */
package com.callavia.android.utilities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.core.content.pm.PackageInfoCompat
import com.callavia.android.R
import com.callavia.android.config.model.Prompt

/** The site's prompts: one per action, and the upgrade prompt. */
object PromptSetup {

    /** Shows the config's prompt for that action, when it has one. */
    fun actionTriggered(action: Int, activity: Activity) {
        // Later prompts with the same action are never shown, and no match returns without a
        // dialog.
        val prompt = Configuration.prompts.firstOrNull { it.action == action } ?: return
        AlertDialog.Builder(activity).setTitle(prompt.title).setMessage(prompt.message)
            .setPositiveButton(android.R.string.ok, null).show()
    }

    /** The upgrade prompt while this app's version is below the site's min_app_version, else null. */
    fun getUpgradeRequiredPrompt(): Prompt? {
        val app = AppController.getInstance()
        // Reads the long version code, which includes the major part on newer Android.
        val version = PackageInfoCompat.getLongVersionCode(app.packageManager.getPackageInfo(app.packageName, 0))
        // For example, version 120 with minAppVersion 125 returns the prompt. A version of 125 or
        // more returns null, as does a missing upgrade prompt.
        return Configuration.upgradePrompt?.takeIf { version < Configuration.minAppVersion }
    }

    /** A dialog that stays until the reader goes to the store. */
    fun showUpgradeRequiredDialog(activity: Activity, prompt: Prompt) {
        // setCancelable(false) blocks back presses and outside taps, so the store button is the
        // only way out.
        AlertDialog.Builder(activity).setTitle(prompt.title).setMessage(prompt.message).setCancelable(false)
            .setPositiveButton(R.string.update) { _, _ ->
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
            }.show()
    }
}
