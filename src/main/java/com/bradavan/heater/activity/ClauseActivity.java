/*
 * Fills the shared text screen with the clause title and the clause text.
 */
package com.bradavan.heater.activity;

import com.bradavan.heater.R;

public class ClauseActivity extends TextActivity {

    @Override
    protected void init() {
        tvTitle.setText(R.string.clause);
        tvContent.setText(R.string.clause_content);
    }
}
