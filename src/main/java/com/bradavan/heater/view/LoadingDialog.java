package com.bradavan.heater.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.heater.R;

/**
 * A spinner with a line of text; setProgressText and setNoCancel are called after show().
 */
public class LoadingDialog extends Dialog {
    @BindView(R.id.progressBars)
    ProgressBar progressBars;
    @BindView(R.id.progressText)
    TextView progressText;
    @BindView(R.id.dialogLayout)
    LinearLayout dialogLayout;

    public LoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        // ButterKnife needs the content view in place, so binding follows setContentView.
        ButterKnife.bind(this);
    }

    /**
     * The views are bound in onCreate, which the first show() runs; before that progressText is
     * null and this throws.
     */
    public void setProgressText(String text) {
        progressText.setText(text);
    }

    /**
     * While true, back and outside taps do not close the dialog.
     */
    public void setNoCancel(boolean noCancel) {
        setCancelable(!noCancel);
    }
}
