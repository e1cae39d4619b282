/*
 * Fills the shared text screen with the about-us title and a text built from the app name and the
 * version name.
 */
package com.bradavan.heater.activity;

import com.bradavan.heater.R;
import com.bradavan.heater.utils.VersionUtil;

public class AboutUsActivity extends TextActivity {

    @Override
    protected void init() {
        tvTitle.setText(R.string.about_us);
        tvContent.setText(getString(R.string.about_content, getString(R.string.app_name), VersionUtil.getVersionName()));
    }
}
