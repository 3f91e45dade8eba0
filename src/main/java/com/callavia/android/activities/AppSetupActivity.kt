/*
 * Runs the launch screen, which hides the status bar, shows a splash image and then takes one of
 * two paths. If hasActivityRunning reports MainActivity or OnboardingActivity and the intent data
 * holds "token=", the token goes to UserViewModel for sign-in, and the activity finishes once
 * login is reported. Otherwise it logs an app-open event, asks for notification permission where
 * needed and loads data through AppSetupViewModel. The dataLoaded observer then sets up the
 * analytics and messaging SDKs and routes to the next screen. Both the permission callback and the
 * retry dialog call viewModel.loadData again.
 */
package com.callavia.android.activities

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.WindowInsets
import android.view.WindowManager
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.chartbeat.androidsdk.Tracker
import com.facebook.FacebookSdk
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.databinding.ActivitySplashBinding
import com.callavia.android.db.Prefs
import com.callavia.android.dialogs.DialogSimpleMessage
import com.callavia.android.global.AppConfiguration
import com.callavia.android.global.AppSetupViewModel
import com.callavia.android.user.UserViewModel
import com.callavia.android.utilities.AnalyticsCollector
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.PromptSetup
import com.callavia.android.utilities.hasActivityRunning
import dagger.hilt.android.AndroidEntryPoint
import io.customer.messaginginapp.ModuleMessagingInApp
import io.customer.messagingpush.ModuleMessagingPushFCM
import io.customer.sdk.CustomerIO
import io.customer.sdk.data.model.Region
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint
class AppSetupActivity : AppCompatActivity() {
    private val viewModel: AppSetupViewModel by viewModels()

    /**
     * This is registered as a field initializer because the Activity Result API requires
     * registration before the activity is started. Both outcomes log an event and then continue
     * loading, so a denial never stops startup.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        //analytics
        AnalyticsCollector.sendFirebaseEvent(
            if (isGranted) "notification_user_opt_in" else "notification_user_opt_out",
            Bundle()
        )
        
        // Continue with data loading regardless of permission result
        viewModel.loadData()
    }
    /**
     * This is assigned in onCreate. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivitySplashBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // On API 30 and later the insets controller hides the status bar, and the safe call skips
        // this if the controller is null. Older versions use the FULLSCREEN window flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.hide(WindowInsets.Type.statusBars())
        } else {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        // If setting the splash image fails, the error is printed and ignored so startup goes on.
        try {
            binding.ivSplash.setImageResource(R.drawable.splash_screen)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // check if its tracking link, 1st its check app is already running or not
        val newIntent = if (hasActivityRunning(
                this@AppSetupActivity,
                MainActivity::class.java.name
            ) || hasActivityRunning(
                this@AppSetupActivity,
                OnboardingActivity::class.java.name
            )
        ) {
            intent
        } else null
        // newIntent is null unless one of the two activities is reported running, so a cold launch
        // never takes the token path. Null intent data becomes the string "null", which fails the
        // contains check.
        if (newIntent != null && newIntent.data.toString().contains("token=")
        ) {
            val userViewModel = ViewModelProvider(this)[UserViewModel::class.java]
            val data = newIntent.data.toString()
            // The token is everything after the first "token=" up to the next "&". For
            // "a?token=ab12&x=1" it is "ab12".
            val tokenIndex = data.indexOf("token=") + "token=".length
            val token = data.substring(tokenIndex).substringBefore('&')
            userViewModel.authenticateByCode(token)
            // Only a true value finishes the activity. A false value leaves the splash screen
            // showing.
            userViewModel.userLoggedIn.observe(this) { authenticated ->
                if (authenticated) {
                    AnalyticsCollector.loginUser(this, "email_link")
                    userViewModel.loginCompleted()
                    finish()
                }
            }
            // A non-null error opens a dialog, and then consumeError is called.
            userViewModel.showError.observe(this) {
                if (it != null) {
                    showErrorDialog(it)
                    userViewModel.consumeError()
                }
            }
        } else {
            // analytics
            AnalyticsCollector.sendGoogleEvent(
                "",
                "app_open",
                "app_launch"
            )
            
            // Check and request notification permission for API 33+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The runtime check applies only on API 33 and later. Loading waits for the
                // permission callback only when the permission is still missing.
                if (ContextCompat.checkSelfPermission(
                        this, Manifest.permission.POST_NOTIFICATIONS
                    ) != PackageManager.PERMISSION_GRANTED) {
                    // Request notification permission
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    // Permission already granted, continue with data loading
                    viewModel.loadData()
                }
            } else {
                // For API < 33, no runtime permission needed, continue with data loading
                viewModel.loadData()
            }

            setObservers()

            // This runs on the normal path for any launch that carries extras, whatever they
            // contain.
            if (intent.extras != null) {
                PromptSetup.actionTriggered(
                    4,
                    this@AppSetupActivity
                )
            }
        }
    }

    private fun setObservers() {
        viewModel.dataLoaded.observe(this) { loaded ->
            if (loaded) {
                // Facebook auto-init, event logging and advertiser ID collection are enabled only
                // when the facebook_app_id resource differs from "1234".
                if (getString(R.string.facebook_app_id) != "1234") {
                    FacebookSdk.setAutoInitEnabled(true)
                    FacebookSdk.setAutoLogAppEventsEnabled(true)
                    FacebookSdk.setAdvertiserIDCollectionEnabled(true)
                }
                if (Configuration.enableChartBeatAnalytics()) {
                    Tracker.setupTracker(
                        Configuration.customization.analytics_settings.chartbeat_analytics_id,
                        Configuration.customization.analytics_settings.chartbeat_analytics_domain,
                        applicationContext
                    )
                }
                // When launchDefaultCustomerIO returns true, the fixed site id and key strings are
                // used and the configured customer_io settings are ignored. Otherwise the
                // configured values are used, but only if enableCustomerIO is true.
                val isCustomerSetupLaunchAllowed =
                    Configuration.siteExpModel.launchDefaultCustomerIO()
                if (isCustomerSetupLaunchAllowed) {
                    initCustomerIO("YOUR_CUSTOMER_IO_SITE_ID", "YOUR_CUSTOMER_IO_API_KEY")
                } else if (Configuration.enableCustomerIO()) {
                    val sid = Configuration.customization.analytics_settings.customer_io_site_id
                    val key = Configuration.customization.analytics_settings.customer_io_api_key
                    initCustomerIO(sid, key)
                }
                // This runs after the Customer.io setup in the same callback, so a logged-in user
                // is identified once the SDK has been built.
                if (Prefs.isLoggedIn()) {
                    AnalyticsCollector.customerIdentify(this)
                }
                // Routing happens only on a true emission. Each later true value, for example
                // after a retry, runs initMainScreen again.
                initMainScreen()
            }
        }
        viewModel.configLoaded.observe(this) { loaded ->
            if (loaded) {
                // The splash ad is loaded into ivSplashAd only for a non-empty URL, since Picasso
                // rejects an empty path.
                val url = AppConfiguration.splashAd
                if (url.isNotEmpty()) {
                    Picasso.get().load(url).into(binding.ivSplashAd)
                }
            }
        }
        viewModel.showErrorDialog.observe(this) { show ->
            if (show) {
                val dialog = DialogSimpleMessage.Builder()
                    .setMessage(getString(R.string.network_error))
                    .setYesMessage(getString(R.string.retry)).setYesListener {
                        // Retry reloads the data, so dataLoaded, configLoaded and showErrorDialog
                        // can all emit again.
                        viewModel.loadData()
                    }
                dialog.show(supportFragmentManager)
            }
        }
        viewModel.showUpdateDialog.observe(this) { show ->
            if (show) {
                // A true value opens the dialog only when PromptSetup returns a prompt.
                val prompt = PromptSetup.getUpgradeRequiredPrompt()
                if (prompt != null) PromptSetup.showUpgradeRequiredDialog(this, prompt)
            }
            // updateDialogShown is called on every emission, whether the value is true or false.
            viewModel.updateDialogShown()
        }
    }

    /**
     * The destination is chosen in this order: ACTION_VIEW data, then extras, then onboarding
     * already seen, then config on_boarding equal to 1, and otherwise MainActivity. Extra
     * bookkeeping comes first: the ChartBeat status is sent and the article view count is reset to
     * 0.
     */
    private fun initMainScreen() {
        //Send Default Status
        AnalyticsCollector.sendChartBeatUserStatus()
        Prefs.setArticleViewCount(0)
        // main activity
        if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
            try {
                // The local intent shadows the activity's intent. The link URL reaches
                // MainActivity as the "link_data" extra, and null data arrives as the string
                // "null".
                val url = intent.data.toString()
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("link_data", url)
                startActivity(intent)
            } catch (exception: Exception) {
                // launch main activity non tracking mode
                launchMainActivity()
            }
        } else if (intent.extras != null) {
            // forward extras to main activity
            try {
                // Extras without "asset_id" or "url" open the main screen with nothing to hand on.
                if (intent.hasExtra("asset_id") || intent.hasExtra("url")) {
                    val intent = Intent(this, MainActivity::class.java)
                    // The !! relies on the branch condition that the launch intent's extras are
                    // non-null. All extras are copied, not just "asset_id" or "url".
                    intent.putExtras(this@AppSetupActivity.intent.extras!!)
                    startActivity(intent)
                } else {
                    launchMainActivity()
                }
            } catch (exception: Exception) {
                // launch main activity non tracking mode
                launchMainActivity()
            }
        } else if (Prefs.isOnboardingShown()) {
            //user has seen the onboarding screens once
            launchMainActivity()
        } else if (Configuration.navigation?.general != null && Configuration.navigation?.general?.on_boarding == 1
        ) {
            //show onboarding screens as the config shows so
            startActivity(Intent(this, OnboardingActivity::class.java))
        } else {
            // launch main activity non tracking mode
            launchMainActivity()
        }


        // The splash closes 3000 ms after routing instead of at once. Because the coroutine is
        // tied to lifecycleScope, it is cancelled if the activity is destroyed first.
        lifecycleScope.launch {
            delay(3000)
            finish()
        }
    }

    /**
     * Launch main activity
     */
    private fun launchMainActivity() {
        // The activity is started with no extras.
        startActivity(Intent(this, MainActivity::class.java))
    }

    private fun initCustomerIO(id: String, key: String) {
        // The region is always US, and the FCM push and in-app messaging modules are added. A new
        // instance is built on each call, including repeated dataLoaded emissions.
        CustomerIO.Builder(
            siteId = id,
            apiKey = key,
            region = Region.US,
            appContext = application,
        )
            .autoTrackScreenViews(true)
            .autoTrackDeviceAttributes(true)
            .addCustomerIOModule(ModuleMessagingPushFCM())
            .addCustomerIOModule(ModuleMessagingInApp())
            .build()
    }

    private fun showErrorDialog(message: String) {
        // This is used only by the token sign-in path. Load errors use the retry dialog in
        // setObservers instead.
        DialogSimpleMessage.create(message, supportFragmentManager)
    }
}
