/*
 * Opens the account page, taking its address from Configuration instead of from the intent.
 */
package com.callavia.android.activities;

import com.callavia.android.utilities.Configuration;

/** The site's account page. */
public class ManageAccountActivity extends ExternalWebViewActivity {

    @Override
    protected String getUrl() {
        return Configuration.getAccountUrl();
    }
}
