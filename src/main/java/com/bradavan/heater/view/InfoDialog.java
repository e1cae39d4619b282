/*
 * Shows a NumberPicker anchored to the bottom of the screen over a list of strings and reports the
 * confirmed choice to a listener. The constructor only stores the list and the selection. onCreate
 * inflates the layout, binds the picker and fills it. A click on either button closes the dialog,
 * and only confirm calls back with the text and its index.
 */
package com.bradavan.heater.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.NumberPicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradavan.heater.R;

import java.util.ArrayList;

/**
 * A bottom picker over items, starting at the selected one (the first when it is not there).
 */
public class InfoDialog extends Dialog {
    /**
     * Null until ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.np_info)
    NumberPicker npInfo;
    private ArrayList<String> items;
    private String selected;
    private OnConfirmListener onConfirmListener;

    public InfoDialog(Context context, ArrayList<String> items, String selected) {
        super(context, R.style.CustomDialog);
        this.items = items;
        this.selected = selected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_info);
        ButterKnife.bind(this);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.mystyle);
        // Picker value i shows items.get(i), so the range runs from 0 to size minus 1.
        npInfo.setDisplayedValues(items.toArray(new String[items.size()]));
        npInfo.setMinValue(0);
        npInfo.setMaxValue(items.size() - 1);
        // indexOf gives -1 for an absent or null selection, and Math.max turns that into 0: with
        // items a, b, c, selecting b gives 1 and selecting d gives 0.
        npInfo.setValue(Math.max(0, items.indexOf(selected)));
    }

    @OnClick({R.id.tv_info_cancel, R.id.tv_info_confirm})
    public void onClick(View view) {
        dismiss();
        if (view.getId() == R.id.tv_info_confirm && onConfirmListener != null) {
            onConfirmListener.onConfimListener(items.get(npInfo.getValue()), npInfo.getValue());
        }
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public interface OnConfirmListener {
        void onConfimListener(String value, int position);
    }
}
