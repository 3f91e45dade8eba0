/*
 * Shows two radio buttons and writes the reader's choice to Prefs as "replica" or "articles" on
 * every change.
 */
package com.callavia.android.fragments.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.core.view.ViewCompat
import com.callavia.android.R
import com.callavia.android.db.Prefs
import com.callavia.android.fragments.BaseFragment

/** How the e-edition opens: its printed pages, or its articles; kept in Prefs. */
class ReadingExperienceFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_reading_experience, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val group = ViewCompat.requireViewById<RadioGroup>(view, R.id.rgReadingExperience)
        // Only the stored value "articles" selects rbArticles; an empty or other value selects
        // rbReplica.
        group.check(if (Prefs.getReadingExperience() == ARTICLES) R.id.rbArticles else R.id.rbReplica)
        // Attached after the initial check, so restoring the current choice writes nothing.
        group.setOnCheckedChangeListener { _, checkedId ->
            Prefs.setReadingExperience(if (checkedId == R.id.rbArticles) ARTICLES else REPLICA)
        }
    }

    private companion object {
        const val REPLICA = "replica"
        const val ARTICLES = "articles"
    }
}
