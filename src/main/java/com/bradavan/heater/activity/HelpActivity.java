/*
 * Fills the shared text screen with the help title and the help text.
 */
package com.bradavan.heater.activity;

import com.bradavan.heater.R;

public class HelpActivity extends TextActivity {

    @Override
    protected void init() {
        tvTitle.setText(R.string.help);
        tvContent.setText(R.string.help_content);
    }
}
