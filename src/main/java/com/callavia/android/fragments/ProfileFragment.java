/*
 * Builds the profile screen: rows for account, notifications, app settings and about, colored from
 * Configuration and wired to open other screens, in-app fragments or web pages. onCreateView
 * inflates the binding and sets the fixed listeners and colors. onStart then picks the logged-in
 * or logged-out layout, asking the server to confirm a stored login first. setLoggedIn and
 * setLoggedOut both rewire the login row, toggle the logout row and then call updateSubscription
 * and checkHideView in that order, so the configuration-driven hides come last. Every method
 * writes through the binding field, so none may run before onCreateView.
 */
package com.callavia.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.callavia.android.R;
import com.callavia.android.activities.ExternalWebViewActivity;
import com.callavia.android.activities.LoginActivity;
import com.callavia.android.activities.ManageAccountActivity;
import com.callavia.android.activities.SubscribeActivity;
import com.callavia.android.activities.TabActivity;
import com.callavia.android.activities.TextSettingActivity;
import com.callavia.android.databinding.FragmentProfileBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.dialogs.DialogSimpleMessage;
import com.callavia.android.fragments.onboarding.NotificationsListFragment;
import com.callavia.android.fragments.onboarding.ReadingExperienceFragment;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.Configuration;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class ProfileFragment extends BaseFragment {

    /**
     * View binding created in onCreateView; every other method reaches the views through it, so
     * they all depend on the view already existing.
     */
    private FragmentProfileBinding binding;

    public ProfileFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentProfileBinding.inflate(inflater, container, false);

        binding.svMain.setBackgroundColor(Configuration.getSectionBackgroundColor());

        // The rows that switch fragments cast the host to TabActivity, so this screen must be
        // hosted by a TabActivity; the cast happens on tap, not when the view is created.
        binding.llNotification.setOnClickListener(v -> ((TabActivity) requireActivity()).setFragment(new NotificationsListFragment()));
        binding.llTextSettings.setOnClickListener(v -> startActivity(new Intent(requireActivity(), TextSettingActivity.class)));
        binding.llFavorites.setOnClickListener(v -> ((TabActivity) requireActivity()).setFragment(new FavoritesFragment()));
        // The contact, information and policy rows each open their configured URL in the in-app
        // web view activity.
        binding.llContact.setOnClickListener(v -> ExternalWebViewActivity.create(requireContext(), Configuration.getAboutUrl()));
        binding.llInfo.setOnClickListener(v -> ExternalWebViewActivity.create(requireContext(), Configuration.getTermsUrl()));
        binding.llPolicy.setOnClickListener(v -> ExternalWebViewActivity.create(requireContext(), Configuration.getPrivacyUrl()));
        binding.llReadingExperience.setOnClickListener(v -> ((TabActivity) requireActivity()).setFragment(new ReadingExperienceFragment()));
        binding.llNewsletter.setOnClickListener(v -> {
            String url = "http://newspaper.example/newsletters/";
            // A logged-in reader's stored user name is added as an email fragment, so user name
            // ann gives the base address followed by #email=ann; a logged-out reader gets the bare
            // address.
            if (Prefs.isLoggedIn()) url += "#email=" + Prefs.getUserName();

            ExternalWebViewActivity.create(requireContext(), url);
            // The screen event is sent on each tap, whether or not the reader is logged in.
            AnalyticsCollector.sendScreenEvent("Link: Newsletters");
        });
        binding.llWeather.setOnClickListener(v -> ((TabActivity) requireActivity()).setFragment(new ManageWeatherFragment()));

        // Four passes color the static views from Configuration: row labels take the section text
        // color, section headers take the header color, rows take the cell background and
        // indicator icons take the indicator tint.
        for (TextView it : new TextView[]{binding.tvLogin, binding.tvLogout, binding.tvSubscribe, binding.tvUserName, binding.tvNotificationSettings,
                binding.tvNewsletter, binding.tvArticleContent, binding.tvReadingExperience, binding.tvFavorites, binding.tvWeather, binding.tvPolicy,
                binding.tvInformation, binding.tvContact}) {
            it.setTextColor(Configuration.getSectionTextColor());
        }

        for (TextView it : new TextView[]{binding.tvAccount, binding.tvNotifications, binding.tvAppSetting, binding.tvAbout}) {
            it.setTextColor(Configuration.getSectionHeaderColor());
        }

        for (View view : new View[]{binding.llLogin, binding.llLogout, binding.llSubscribe, binding.llNotification, binding.llNewsletter, binding.llTextSettings, binding.llReadingExperience, binding.llFavorites, binding.llWeather, binding.llPolicy, binding.llInfo, binding.llContact}) {
            view.setBackgroundColor(Configuration.getCellBackgroundColor());
        }

        for (ImageView it : new ImageView[]{binding.indLogin, binding.indLogout, binding.indSubscribe, binding.indNotification, binding.indNewsletter, binding.indArticleContent,
                binding.indReadingExperience, binding.indFavorites, binding.indWeather, binding.indPolicy, binding.indInformation, binding.indContact}) {
            it.setColorFilter(Configuration.getIndicatorColor());
        }

        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The stored login is re-checked with the server on every start. Any failure response
        // shows the logged-out layout, even though Prefs still reports a login. An answer that
        // arrives after the screen was left is dropped; the next start asks again.
        if (Prefs.isLoggedIn()) {
            APIService.verifyUser(new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (isAdded()) setLoggedIn();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    setLoggedOut();
                }
            });
        } else {
            setLoggedOut();
        }
    }

    /**
     * Switches the account rows to the logged-in layout: the greeting shows the stored user name
     * through the logged_in_as format string, the login row becomes an account-management link and
     * the logout row appears.
     */
    private void setLoggedIn() {
        binding.tvUserName.setVisibility(View.VISIBLE);
        binding.tvUserName.setText(String.format(getString(R.string.logged_in_as), Prefs.getUserName()));
        binding.tvLogin.setText(R.string.modify_account_information);
        binding.ivLoginIcon.setImageResource(R.drawable.ic_person);

        binding.llLogin.setOnClickListener(v -> startActivity(new Intent(requireActivity(), ManageAccountActivity.class)));
        binding.lineLogout.setVisibility(View.VISIBLE);
        binding.llLogout.setVisibility(View.VISIBLE);
        // Logging out needs confirmation; only the dialog's yes button calls logout, and the
        // dialog belongs to the child fragment manager.
        binding.llLogout.setOnClickListener(v ->
                new DialogSimpleMessage.Builder()
                        .setMessage(getString(R.string.confirm_logout))
                        .setYesMessage(getString(R.string.logout))
                        .setNoMessage(getString(R.string.cancel))
                        .setYesListener(this::logout)
                        .show(getChildFragmentManager()));

        // checkHideView runs after updateSubscription, so a configuration with native login turned
        // off hides the subscribe row and user name even though the lines above just made them
        // visible.
        updateSubscription();
        checkHideView();
    }

    /**
     * Asks the server to end the session; the layout changes only when the server answers.
     */
    private void logout() {
        APIService.logout(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                setLoggedOut();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Only a failed logout shows the server's response text, while the screen is still
                // shown; a successful one switches the screen to the logged-out layout.
                if (isAdded()) new DialogSimpleMessage.Builder().setMessage(responseString).show(getChildFragmentManager());
            }
        });
    }

    /**
     * Reverts to the logged-out layout. It is reached from onStart when no login is stored or
     * verification fails, and after a successful logout.
     */
    private void setLoggedOut() {
        binding.tvUserName.setVisibility(View.GONE);
        binding.tvLogin.setText(R.string.log_in);
        binding.ivLoginIcon.setImageResource(R.drawable.ic_log_in);

        binding.llLogin.setOnClickListener(v -> {
            // The login screen is told it was opened from the profile.
            LoginActivity.newInstance(requireContext(), "profile");
        });
        binding.lineLogout.setVisibility(View.GONE);
        binding.llLogout.setVisibility(View.GONE);

        updateSubscription();
        checkHideView();
    }

    /**
     * Runs after onStart. setLoggedIn and setLoggedOut hide the same views again, so these hides
     * also win when the server's answer arrives after this.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkHideView();
    }

    /**
     * Hides the rows the configuration turns off. Nothing here makes a view visible again, so a
     * hidden login row stays hidden for the life of the view. The subscribe row and user name can
     * be shown again by the methods above, and are hidden again when this runs after them.
     */
    private void checkHideView() {
        // getNativeLogin is a boxed Boolean: only an explicit false hides the account section,
        // while null or true leaves it as it is.
        if (Configuration.getSiteExpModel().getNativeLogin() != null && !Configuration.getSiteExpModel().getNativeLogin()) {
            binding.tvAccount.setVisibility(View.GONE);
            binding.llSubscribe.setVisibility(View.GONE);
            binding.lineSubscribe.setVisibility(View.GONE);
            binding.llLogin.setVisibility(View.GONE);
            binding.lineLogin.setVisibility(View.GONE);
            binding.tvUserName.setVisibility(View.GONE);
        }

        // The reading-experience row is kept only when a tab named eedition is configured.
        if (!Configuration.tabExists("eedition")) {
            binding.llReadingExperience.setVisibility(View.GONE);
            binding.lineReadingExperience.setVisibility(View.GONE);
        }

        if (!Configuration.getCustomization().showNativeNewsletter()) {
            binding.llNewsletter.setVisibility(View.GONE);
            binding.lineNewsletter.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the subscribe row into one of three states: a manage link for a subscriber, hidden when
     * no subscribe products are configured, and a subscribe link otherwise.
     */
    private void updateSubscription() {
        if (Prefs.isSubscribed()) {
            binding.llSubscribe.setVisibility(View.VISIBLE);
            binding.lineSubscribe.setVisibility(View.VISIBLE);
            binding.tvSubscribe.setText(R.string.manage_subscription);
            binding.ivSubscribeIcon.setImageResource(R.drawable.ic_subscription);
            binding.llSubscribe.setOnClickListener(v -> {
                try {
                    // Opens the store's subscription page for the stored subscription id and this
                    // app's package. The catch turns any failure to start the activity, such as no
                    // app handling the link, into a toast.
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/account/subscriptions?sku=" +
                                    Prefs.getSubscription() + "&package=" + requireContext().getPackageName()));
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(requireContext(), R.string.cant_open_playstore, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            });
        } else {
            if (Configuration.getSubscribeProducts().isEmpty()) {
                binding.llSubscribe.setVisibility(View.GONE);
                binding.lineSubscribe.setVisibility(View.GONE);

            } else {
                binding.llSubscribe.setVisibility(View.VISIBLE);
                binding.lineSubscribe.setVisibility(View.VISIBLE);
                binding.tvSubscribe.setText(R.string.subscribe);
                binding.ivSubscribeIcon.setImageResource(R.drawable.ic_subscribe);
                // The purchase flow is told it was launched from the profile.
                binding.llSubscribe.setOnClickListener(v -> SubscribeActivity.launchSubscribeFlow(requireContext(), "profile"));
            }
        }
    }

}
