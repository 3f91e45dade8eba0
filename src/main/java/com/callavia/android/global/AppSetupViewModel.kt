/*
 * Runs the launch sequence in viewModelScope and reports its stages through four LiveData flags.
 * loadData fetches the profile, loads the config it names into Configuration, copies the splash ad
 * and signals configLoaded. It then fetches the recently published feed and ends with either
 * dataLoaded or showUpdateDialog. Any exception along the way ends the run with showErrorDialog
 * instead. Configuration is shared global state, so observers of these flags read their data from
 * it rather than from this ViewModel.
 */
package com.callavia.android.global

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.callavia.android.mainactivity.repository.MainRepository
import com.callavia.android.mainactivity.repository.MainRepositoryImpl
import com.callavia.android.models.Search
import com.callavia.android.utilities.AppController
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.PromptSetup
import com.callavia.android.utilities.getString
import com.google.gson.Gson
import com.google.gson.JsonParser
import kotlinx.coroutines.launch

/** Loads the site's profile and config at launch. */
class AppSetupViewModel(
    private val mainRepository: MainRepository = MainRepositoryImpl(AppController.getInstance().requestQueue)
) : ViewModel() {
    /**
     * Changed only inside the ViewModel; observers get the read-only LiveData views declared
     * below.
     */
    private val _dataLoaded = MutableLiveData<Boolean>()
    private val _configLoaded = MutableLiveData<Boolean>()
    private val _showErrorDialog = MutableLiveData<Boolean>()
    private val _showUpdateDialog = MutableLiveData<Boolean>()
    val dataLoaded: LiveData<Boolean> = _dataLoaded
    val configLoaded: LiveData<Boolean> = _configLoaded
    val showErrorDialog: LiveData<Boolean> = _showErrorDialog
    val showUpdateDialog: LiveData<Boolean> = _showUpdateDialog

    /**
     * Profile, then the config it names, then the recently published items. An app older than the
     * site's min_app_version gets the update dialog instead of dataLoaded; any failure the error
     * dialog.
     */
    fun loadData() {
        viewModelScope.launch {
            try {
                // Throws if the response is not a JSON object, and the catch below handles it.
                val profile = JsonParser.parseString(mainRepository.getProfile(0)).asJsonObject
                // A missing min_app_version becomes 0.
                Configuration.minAppVersion = profile["min_app_version"]?.asInt ?: 0
                Configuration.load(mainRepository.getMainConfig(profile.getString("config_url")))
                AppConfiguration.splashAd = Configuration.ads.splash_ad
                // Signalled before the feed request, so observers can act on the config while the
                // feed is still loading. A later failure can still be followed by the error
                // dialog.
                _configLoaded.value = true
                val feed = mainRepository.getSectionFeed(Configuration.recentlyPublishedUrl)
                Configuration.recentlyPublished = Gson().fromJson(feed, Search::class.java).items
                // Checked last, after this run has filled Configuration.
                if (PromptSetup.getUpgradeRequiredPrompt() != null) {
                    _showUpdateDialog.value = true
                } else {
                    _dataLoaded.value = true
                }
            } catch (e: Exception) {
                // Any failure sets only this flag, so dataLoaded and showUpdateDialog stay unset,
                // though configLoaded may already be true.
                _showErrorDialog.value = true
            }
        }
    }

    /** Resets the flag; its observer calls this on every change, so an unchanged flag stays unset. */
    fun updateDialogShown() {
        if (_showUpdateDialog.value == true) _showUpdateDialog.value = false
    }
}
