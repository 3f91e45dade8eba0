/*
 * Shows sample text at the reader's stored size. Each tap asks Prefs to step the setting and then
 * repaints the sample using Prefs' unit and value. showSize also runs once on create, so the
 * sample matches the stored setting before any tap.
 */
package com.callavia.android.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.callavia.android.R;
import com.callavia.android.db.Prefs;

/** A sample of article text and a control that steps its size. */
public class TextSettingActivity extends BaseActivity {
    private TextView tvSample;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_setting);
        tvSample = findViewById(R.id.tvSample);
        findViewById(R.id.bTextSize).setOnClickListener(v -> {
            Prefs.increaseFontSetting();
            showSize();
        });
        showSize();
    }

    private void showSize() {
        tvSample.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue());
    }
}
