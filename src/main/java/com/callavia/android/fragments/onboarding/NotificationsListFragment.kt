/*
 * Builds one switch per topic in Configuration.notificationTopics. A switch starts checked when
 * the server reports that this device's push token follows that topic. Toggling a switch sends a
 * subscribe or unsubscribe request for its topic with the token from Prefs. The switches are
 * created only after the subscribed list arrives, inside the view's coroutine.
 */
package com.callavia.android.fragments.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import com.callavia.android.R
import com.callavia.android.db.Prefs
import com.callavia.android.fragments.BaseFragment
import com.callavia.android.mainactivity.repository.NotificationRepository
import com.callavia.android.mainactivity.repository.NotificationRepositoryImpl
import com.callavia.android.utilities.AppController
import com.callavia.android.utilities.Configuration
import kotlinx.coroutines.launch

/** The site's notification topics, a switch each, on for the topics this device's push token follows. */
class NotificationsListFragment : BaseFragment() {
    private val repository: NotificationRepository = NotificationRepositoryImpl(AppController.getInstance().requestQueue)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_notifications_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val llTopics = ViewCompat.requireViewById<LinearLayout>(view, R.id.llTopics)
        viewLifecycleOwner.lifecycleScope.launch {
            // A missing push token is sent as an empty string. Any failure yields an empty list,
            // so every switch starts off.
            val subscribed = runCatching { repository.getSubscribedTopics(Prefs.getPushToken().orEmpty()) }.getOrDefault(emptyList()).map { it.id }
            for (topic in Configuration.notificationTopics) {
                val switch = SwitchCompat(requireContext())
                switch.text = topic.title
                // Set before the listener is attached, so showing the current state sends no
                // request.
                switch.isChecked = topic.id in subscribed
                // The request runs in the fragment's scope, not the view's, so a request already
                // sent carries on if only the view goes away.
                switch.setOnCheckedChangeListener { _, checked ->
                    lifecycleScope.launch {
                        val token = Prefs.getPushToken().orEmpty()
                        val done = runCatching {
                            if (checked) repository.subscribe(token, topic.id) else repository.unsubscribe(token, topic.id)
                        }.getOrDefault(false)
                        // An exception counts as not done. The switch keeps its new position, and
                        // only the toast reports the failure.
                        if (!done) Toast.makeText(requireContext(), R.string.notification_update_failed, Toast.LENGTH_SHORT).show()
                    }
                }
                llTopics.addView(switch)
            }
        }
    }
}
