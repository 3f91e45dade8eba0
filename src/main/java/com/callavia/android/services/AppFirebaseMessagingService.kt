/*
 * Handles a new push token from Firebase Cloud Messaging. If a different token was stored before,
 * the site is asked to move the old token to the new one; otherwise the new token is registered.
 * The new token is saved to Prefs only after that call returns without throwing, so a failed call
 * leaves the old token in place for the next attempt.
 */
package com.callavia.android.services

import android.util.Log
import com.callavia.android.db.Prefs
import com.callavia.android.mainactivity.repository.NotificationRepositoryImpl
import com.callavia.android.utilities.AppController
import com.google.firebase.messaging.FirebaseMessagingService
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** Registers this device's push token with the site, or moves an older token's topics to it. */
class AppFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        val repository = NotificationRepositoryImpl(AppController.getInstance().requestQueue)
        val oldToken = Prefs.getPushToken()
        // The network call is started in a main-thread coroutine, and onNewToken returns at once.
        MainScope().launch {
            try {
                // For example, with "a" stored and "b" new, "a" is updated to "b". If nothing is
                // stored, or the stored token equals the new one, the new token is registered.
                if (oldToken != null && oldToken != token) repository.updateFirebaseToken(oldToken, token)
                else repository.registerFirebaseToken(token)
                Prefs.setPushToken(token)
            } catch (e: Exception) {
                Log.w("push", "token not registered", e)
            }
        }
    }
}
