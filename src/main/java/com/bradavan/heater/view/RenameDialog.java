/*
 * Collects a name for an item the caller has chosen. The three views are created and bound in
 * onCreate. The position set beforehand passes through the dialog untouched, so the listener can
 * tie the entered text back to that item.
 */
package com.bradavan.heater.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradavan.heater.R;

/**
 * Asks for a name. The text setters are called after show(); confirming closes the dialog and
 * hands the text and the position on.
 */
public class RenameDialog extends Dialog {
    /**
     * The bound views stay null until onCreate runs.
     */
    @BindView(R.id.tv_dialog_title)
    TextView tvDialogTitle;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.et_device_name)
    EditText etDeviceName;
    /**
     * Stays 0 when setPosition is never called.
     */
    private int position;
    private OnConfirmListener onConfirmListener;

    public RenameDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rename);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.tv_dialog_cancel, R.id.tv_dialog_confirm})
    public void onClick(View view) {
        // Closing comes first, so the listener runs with the dialog already dismissed; cancel does
        // nothing more.
        dismiss();
        if (view.getId() == R.id.tv_dialog_confirm && onConfirmListener != null) {
            // trim() drops surrounding spaces, so a name of only spaces reaches the listener as an
            // empty string.
            onConfirmListener.confirm(etDeviceName.getText().toString().trim(), position);
        }
    }

    public void setTvTitle(String title) {
        tvDialogTitle.setText(title);
    }

    public void setHint(String hint) {
        tvHint.setText(hint);
    }

    public void setEtDeviceNameHint(String hint) {
        etDeviceName.setHint(hint);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public interface OnConfirmListener {
        void confirm(String text, int position);
    }
}
