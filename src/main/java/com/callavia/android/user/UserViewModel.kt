/*
 * Signs the reader in from a one-time code. The code is traded for an auth token and expiry, and
 * the token then fetches the user and the entitlements JSON; everything is stored by Prefs.login.
 * The screen gets one-shot LiveData signals: userLoggedIn turns true on success, and showError
 * carries a message on any failure. The screen resets each signal with loginCompleted or
 * consumeError after handling it, so it does not fire again.
 */
package com.callavia.android.user

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.callavia.android.R
import com.callavia.android.db.Prefs
import com.callavia.android.repository.UserRepository
import com.callavia.android.repository.UserRepositoryImpl
import com.callavia.android.utilities.AppController
import com.google.gson.JsonParser
import kotlinx.coroutines.launch

/** Signs the reader in with the one-time code of an emailed link. */
class UserViewModel(
    private val userRepository: UserRepository = UserRepositoryImpl(AppController.getInstance().requestQueue)
) : ViewModel() {
    private val _userLoggedIn = MutableLiveData<Boolean>()
    private val _showError = MutableLiveData<String?>()
    val userLoggedIn: LiveData<Boolean> = _userLoggedIn
    val showError: LiveData<String?> = _showError

    /** Code -> auth token -> user -> entitlements; the sign-in is kept in Prefs under the user's email. */
    fun authenticateByCode(code: String) {
        // Work on viewModelScope is cancelled when the view model is cleared, and the LiveData
        // values are set on the main thread.
        viewModelScope.launch {
            try {
                val (token, expires) = userRepository.authenticateUserByCode(code)
                // Only the middle component, the email, is kept.
                val (_, email, _) = userRepository.getUser(token)
                // Access is read from the "access" key of the entitlements object. A missing key
                // or a reply that is not an object throws and lands in the catch.
                val entitlements = JsonParser.parseString(userRepository.getAccessControlUserEntitlements(token))
                // This runs only after all three calls succeed, so a failure midway stores
                // nothing.
                Prefs.login(token, expires, email, entitlements.asJsonObject["access"].asBoolean)
                _userLoggedIn.value = true
            } catch (e: Exception) {
                // Every failure, whether from the network or from parsing, shows the same message.
                _showError.value = AppController.getInstance().getString(R.string.login_failed)
            }
        }
    }

    fun loginCompleted() {
        // Resetting the signal stops an observer that attaches later from handling the login
        // again.
        _userLoggedIn.value = false
    }

    fun consumeError() {
        _showError.value = null
    }
}
